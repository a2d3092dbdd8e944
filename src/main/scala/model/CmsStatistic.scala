/*
 * Maps a CMS statistic row, meaning a login, a date, a module and an optional value, from a
 * database result into a case class, and writes it back out as JSON.
 */
package model

import anorm.{RowParser, ~}
import anorm.SqlParser.get
import fr.aquasys.utils.DateTimeFormatUtil.datetimeFormat
import org.joda.time.DateTime
import play.api.libs.functional.syntax.{toFunctionalBuilderOps, unlift}
import play.api.libs.json.{JsPath, Reads, Writes}

case class CmsStatistic (id: Int, login: String, statisticDate: DateTime, module: String, value: Option[String])

object CmsStatistic {
  implicit val parser: RowParser[CmsStatistic] = {
    get[Int]("id") ~
      get[String]("login") ~
      get[DateTime]("datestat") ~
      get[String]("module") ~
      get[Option[String]]("titrecms") map {
      case id ~ login ~ date ~ module ~ value =>
        CmsStatistic(id, login, date, module, value)
    }
  }

  /**
   * Reads only the login string from a JSON body, not a whole CmsStatistic.
   */
  val read: Reads[String] = (JsPath \ "login").read[String]

  /**
   * The JSON keys follow the field names, and the value key is left out entirely when value is
   * None.
   */
  implicit val cmsStatisticWrites: Writes[CmsStatistic] = (
    (JsPath \ "id").write[Int] and
      (JsPath \ "login").write[String] and
      (JsPath \ "statisticDate").write[DateTime] and
      (JsPath \ "module").write[String] and
      (JsPath \ "value").writeNullable[String]
  )(unlift(CmsStatistic.unapply))
}
