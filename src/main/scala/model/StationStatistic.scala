/*
 * Turns a database row of a station statistic into a StationStatistic with anorm, writes that case
 * class to JSON with Play, and separately reads just a login string from JSON.
 */
package model

import fr.aquasys.utils.DateTimeFormatUtil._
import anorm.SqlParser.get
import org.joda.time.DateTime
import anorm.RowParser
import anorm.~
import play.api.libs.json._
import play.api.libs.functional.syntax._

case class StationStatistic(id: Int, login: String, statisticDate: DateTime, module: String, value: Option[String])

object StationStatistic {
  implicit val parser: RowParser[StationStatistic] = {
      get[Int]("id") ~
      get[String]("login") ~
      get[DateTime]("datestat")~
      get[String]("module")~
      // The "identifiant" column fills the value field and may be null, which gives None.
      get[Option[String]]("identifiant") map {
        case id ~ login ~  statisticDate ~ module ~ value =>
          StationStatistic(id, login, statisticDate, module, value)
    }
  }

  /**
   * Reads only the "login" field and fails with a JsError when it is missing or not a string.
   */
  val read: Reads[String] = (JsPath \ "login").read[String]

  implicit val stationStatisticWrites: Writes[StationStatistic] = Json.writes[StationStatistic]

}
