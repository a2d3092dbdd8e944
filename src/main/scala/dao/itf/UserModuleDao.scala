/*
 * Declares module access queries, bound to AnormUserModuleDao: all users' habilitations, users of
 * a module, updating a module's logins, and parameters by URL or for applicative users.
 */
package dao.itf

import com.google.inject.ImplementedBy
import dao.AnormUserModuleDao
import fr.aquasys.daeau.user.model.{User, UserHabilitation}
import model.UserParameter

@ImplementedBy(classOf[AnormUserModuleDao])
trait UserModuleDao {

  def getAllUsersModuleAccess: Seq[UserHabilitation]
  def getUsersModule(module: String): Seq[User]
  def updateUsersModule(module: String, logins: Seq[String]): Int
  def getModuleParametersByUrl(url: String): Seq[UserParameter]
  def getApplicativeUsersParameters: Seq[UserParameter]
}
