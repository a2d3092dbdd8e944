/*
 * Declares storage of user parameters keyed by login and parameter name, bound by Guice to
 * AnormUserParameterDao; writes and deletes return an Int.
 */
package dao.itf

import java.sql.Connection
import java.util.Date

import com.google.inject.ImplementedBy
import dao.AnormUserParameterDao
import model.UserParameter

@ImplementedBy(classOf[AnormUserParameterDao])
trait UserParameterDao {

  def get(login: String, parameter: String): Option[UserParameter]
  def get(login: String): Seq[UserParameter]
  def create(userParameter: UserParameter): Int
  /**
   * Unlike create, this variant takes the date from the caller and runs on the caller's implicit
   * Connection.
   */
  def createParameter(userParameter: UserParameter, today : Date)(implicit c : Connection): Int
  def insert(userParameters : Seq[UserParameter]): Int
  def update(userParameter: UserParameter): Int
  def delete(login: String, parameter: String): Int
  def delete(login: String): Int
}
