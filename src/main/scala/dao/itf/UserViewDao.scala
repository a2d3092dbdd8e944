/*
 * Declares panel view storage for users and a generic set, bound to AnormUserViewDao, which reads
 * and updates the generic set through rows with a null login.
 */
package dao.itf

import com.google.inject.ImplementedBy
import dao.AnormUserViewDao
import domain.input.UserViewInput
import model.UserView

@ImplementedBy(classOf[AnormUserViewDao])
trait UserViewDao {
  def get(login: String): Seq[UserView]
  def getGeneric(): Seq[UserView]
  def updateVisiblePanel(userView: UserViewInput): Unit
  def updateGeneric(userView: UserViewInput): Unit
  def add(userView: UserViewInput): Unit
}
