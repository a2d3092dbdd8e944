// Stand-in for the platform's outside library (fr.aquasys.daeau.notification), which cannot be had here.
package fr.aquasys.daeau.notification.itf

import anorm._
import com.google.inject.ImplementedBy
import fr.aquasys.daeau.notification.model.MobilesNotification
import javax.inject.Inject
import play.api.db.Database

@ImplementedBy(classOf[AnormMobilesNotificationDao])
trait MobilesNotificationDao {
  /** Records the device of (login, module): replaces its token, or inserts a row; returns the rows written. */
  def setNewDevice(m: MobilesNotification): Int
  def getAll: Seq[MobilesNotification]
}

class AnormMobilesNotificationDao @Inject()(implicit database: Database) extends MobilesNotificationDao {
  override def setNewDevice(m: MobilesNotification): Int = database.withTransaction { implicit c =>
    val n = SQL"UPDATE mobiles_notifications SET token = ${m.token} WHERE login = ${m.login} AND module IS NOT DISTINCT FROM ${m.module}".executeUpdate()
    if (n > 0) n
    else SQL"INSERT INTO mobiles_notifications (login, token, module) VALUES (${m.login}, ${m.token}, ${m.module})".executeUpdate()
  }

  override def getAll: Seq[MobilesNotification] = database.withConnection { implicit c =>
    SQL"SELECT * FROM mobiles_notifications ORDER BY login, module".as(MobilesNotification.parser.*)
  }
}
