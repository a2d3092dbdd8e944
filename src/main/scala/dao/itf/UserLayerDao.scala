/*
 * Declares queries and writes for user layers, implemented by default by AnormUserLayerDao.
 * Lookups filter on optional theme and layer ids and logins and return sequences; writes return an
 * Int.
 */
package dao.itf

import com.google.inject.ImplementedBy
import dao.AnormUserLayerDao
import model.{UserLayer}

@ImplementedBy(classOf[AnormUserLayerDao])
trait UserLayerDao {

  def getUserLayers(): Seq[UserLayer]
  def getUserLayerByTheme(idTheme: Option[Int]) : Seq[UserLayer]
  def getUserLayerByLayer(idLayer: Option[Int]) : Seq[UserLayer]
  def getUserLayerByLayerAndUser(idLayer: Option[Int],login: Option[String]) : Seq[UserLayer]
  def getUserLayersByUser(login: String) : Seq[UserLayer]
  def getUserLayerByThemeAndUser(idTheme: Option[Int], login:Option[String]) : Seq[UserLayer]
  /**
   * Unlike the other filtered lookups, this one combines theme, layer and login and yields at most
   * one UserLayer.
   */
  def getUserLayerByThemeAndLayerAndUser(idTheme: Option[Int],idLayer: Option[Int], login:Option[String]) : Option[UserLayer]
  def updateUserLayer(userLayer: UserLayer) : Int
  def createUserLayer(userLayer: UserLayer) : Int
  /**
   * Applies a single theme id to every login in the given sequence.
   */
  def assignThemeToUsers(users: Seq[String], idTheme: Int) : Int
  def deleteUserLayer(userLayer: UserLayer): Int
  def deleteUserLayers(login: String): Int

}
