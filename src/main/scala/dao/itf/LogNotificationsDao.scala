/*
 * Declares creating log notifications and reading all of them or those of one application, bound
 * to AnormLogNotificationsDao.
 */
package dao.itf

import com.google.inject.ImplementedBy
import dao.AnormLogNotificationsDao
import domain.LogNotification

@ImplementedBy(classOf[AnormLogNotificationsDao])
trait LogNotificationsDao {
  def createLogNotif(logNotif : LogNotification) : Int
  def getAll() : Seq[LogNotification]
  def getByApp(app : String) : Seq[LogNotification]
}
