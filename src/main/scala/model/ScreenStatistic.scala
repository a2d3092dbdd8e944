/*
 * Converts screen-visit records (id, login, timestamp, screen code, module, url) from SQL rows
 * using an Anorm parser, and to and from JSON using a Play Format.
 */
package model

import ai.x.play.json.Encoders._
import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm._
import fr.aquasys.utils.DateTimeFormatUtil.datetimeFormat
import org.joda.time.DateTime
import play.api.libs.json._

case class ScreenStatistic(id: Int, login: String, datestat: DateTime, codeecran: String, module: String, url: String)

object ScreenStatistic {

  /**
   * Each named column must be present in the query result, and the values are matched positionally
   * to the constructor arguments.
   */
  implicit val parser = {
    get[Int]("id") ~
    get[String]("login")  ~
    get[DateTime]("datestat") ~
    get[String]("codeecran")  ~
    get[String]("module")  ~
    get[String]("url") map
      { case id ~ login ~ datestat ~ codeEcran ~ module ~ url =>
      ScreenStatistic(id, login, datestat, codeEcran, module, url) } }

  /**
   * JSON keys come from the case class field names, so the screen code appears as "codeecran".
   */
  implicit val format: Format[ScreenStatistic] = Jsonx.formatCaseClass[ScreenStatistic]

}
