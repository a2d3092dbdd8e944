/*
 * Models one notification log record, read from SQL rows through an Anorm row parser and turned
 * into JSON through a derived format.
 */
package domain

import anorm.SqlParser._
import anorm._
import ai.x.play.json.Jsonx
import ai.x.play.json.Encoders._
import fr.aquasys.utils.DateTimeFormatUtil._
import org.joda.time.DateTime

case class LogNotification(login: String, date: Option[DateTime] = None, title: Option[String] = None,
                           content: Option[String] = None, users: Option[String] = None, app: Option[String] = None,
                           nbSends: Option[Int] = None)

object LogNotification {
  implicit val parser: RowParser[LogNotification] = { // Parses a row in the table into an instance of our model
    // Only login is read as non-optional, so a NULL login fails the row, while NULL in any other
    // column becomes None.
    get[String]("login") ~
      get[Option[DateTime]]("date") ~
      get[Option[String]]("titre") ~
      get[Option[String]]("contenu") ~
      get[Option[String]]("utilisateurs") ~
      get[Option[String]]("application") ~
      get[Option[Int]]("nbenvois") map {
      case login ~ date ~ title ~ content ~ users ~ app ~ nbSends =>
        LogNotification(login, date, title, content, users, app, nbSends)
    }
  }

  /**
   * JSON keys follow the case class field names, not the column names.
   */
  implicit val writer = Jsonx.formatCaseClass[LogNotification]
}
