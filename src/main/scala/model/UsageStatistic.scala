/*
 * Holds one usage statistic record, built from a SQL row by an anorm row parser and written out as
 * JSON. A separate reader pulls only the login from incoming JSON.
 */
package model

import anorm.{RowParser, SqlParser, ~}
import fr.aquasys.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json.{JsPath, Json, Reads, Writes}

case class UsageStatistic (
    id: Int
    , login: String
    , statisticDate:  DateTime
    , module: String
    , value: Option[String]
)

object UsageStatistic {

  /**
   * Column "datestat" fills statisticDate and column "fonction" fills value; a NULL "fonction"
   * becomes None instead of failing the row.
   */
  implicit val parser: RowParser[UsageStatistic] = {
    SqlParser.get[Int]("id")~
      SqlParser.get[String]("login") ~
      SqlParser.get[DateTime]("datestat") ~
      SqlParser.get[String]("module") ~
      SqlParser.get[Option[String]]("fonction") map {
      case id~login~statisticDate~module~value =>
        UsageStatistic(id, login, statisticDate, module, value)
    }
  }

  /**
   * Reads only the "login" field, not a whole UsageStatistic.
   */
  val read: Reads[String] = (JsPath \ "login").read[String]
  implicit val usageStatisticWrites : Writes[UsageStatistic] = Json.writes[UsageStatistic]

}
