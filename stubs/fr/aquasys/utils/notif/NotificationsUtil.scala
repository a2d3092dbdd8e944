// Stand-in for the platform's outside library (fr.aquasys.utils.notif), which cannot be had here.
package fr.aquasys.utils.notif

import anorm.SqlParser.str
import anorm._
import javax.inject.Inject
import play.api.db.Database

class NotificationsUtil @Inject()(implicit database: Database) {
  /** The device tokens registered (USER_SET_DEVICE, table mobiles_notifications) by those logins. */
  def getRegistrationId(logins: Seq[String]): Seq[String] =
    if (logins.isEmpty) Nil
    else database.withConnection { implicit c =>
      SQL"SELECT DISTINCT token FROM mobiles_notifications WHERE login IN ($logins)".as(str("token").*)
    }
}
