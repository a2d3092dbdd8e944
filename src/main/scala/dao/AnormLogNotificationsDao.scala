/*
 * Writes and reads rows of the log_notifications table through Anorm, using an injected Play
 * database. Each method opens and releases its own connection through withConnection, and reads
 * map every row with LogNotification.parser.
 */
package dao

import java.sql.Connection

import anorm._
import dao.itf.LogNotificationsDao
import domain.LogNotification
import javax.inject.Inject
import play.api.db.Database

class AnormLogNotificationsDao @Inject() (database: Database)
    extends LogNotificationsDao {

  /**
   * Returns the executeUpdate row count, not a generated id. Columns not listed take their
   * database defaults.
   */
  override def createLogNotif(logNotif: LogNotification): Int = {
    database.withConnection(implicit c => {
      // The SQL interpolator binds each ${...} as a statement parameter rather than splicing it
      // into the text; title and content fill the titre and contenu columns.
      SQL"""INSERT into log_notifications (login, titre, contenu, utilisateurs, application, nbenvois)
                  VALUES (
                      ${logNotif.login},
                      ${logNotif.title},
                      ${logNotif.content},
                      ${logNotif.users},
                      ${logNotif.app},
                      ${logNotif.nbSends}
            )""".executeUpdate()
    })
  }

  override def getAll(): Seq[LogNotification] = {
    database.withConnection { implicit c: Connection =>
      SQL"select * from log_notifications".as(LogNotification.parser.*)
    }
  }

  /**
   * Matches application exactly, and the rows are unordered.
   */
  override def getByApp(app: String): Seq[LogNotification] = {
    database.withConnection { implicit c: Connection =>
      // An unmatched app gives an empty Seq, because parser.* accepts zero rows.
      SQL"select * from log_notifications where application = $app".as(LogNotification.parser.*)
    }
  }
}
