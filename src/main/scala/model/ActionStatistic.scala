/*
 * Turns a six-column database row into an ActionStatistic and reads or writes that record as JSON,
 * both through implicit values in the companion object.
 */
package model

import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm.{RowParser, ~}
import fr.aquasys.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.json.Format

case class ActionStatistic (id: Int, login: String, datestat: DateTime, codeaction: String, module: String, url: String)

object ActionStatistic {
  import ai.x.play.json.Encoders._
  /**
   * Columns are read by name, so the query must return all six under these names.
   */
  implicit val parser: RowParser[ActionStatistic] = {
      get[Int]("id") ~
      get[String]("login") ~
      get[DateTime]("datestat") ~
      get[String]("codeaction") ~
      get[String]("module") ~
      get[String]("url") map {
        // The fields are taken positionally from the chained parsers.
        case id~login~datestat~codeaction~module~url =>
          ActionStatistic(id,login,datestat,codeaction,module,url)
      }
  }
  implicit val format: Format[ActionStatistic] = Jsonx.formatCaseClass[ActionStatistic]
}
