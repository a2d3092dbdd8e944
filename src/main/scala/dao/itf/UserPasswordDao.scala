/*
 * Declares storing a new password hash for a login, bound to AnormUserPasswordDao.
 */
package dao.itf

import com.google.inject.ImplementedBy
import dao.AnormUserPasswordDao

@ImplementedBy(classOf[AnormUserPasswordDao])
trait UserPasswordDao {
  def updatePassword(login : String, passwordHash : String) : Unit
}
