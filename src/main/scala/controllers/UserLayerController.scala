/*
 * Message handlers that take a JSON payload and return a JSON string, backed by UserLayerDao. Each
 * handler validates the payload with a reader defined on UserLayer. If validation fails, it logs
 * the JsError and returns {"error":400}; otherwise it calls the DAO and serialises the result.
 * Create, update and delete first look up the row by theme id, layer id and login. Create refuses
 * when that row exists; update and delete refuse when it is missing, with {"error":401} in both
 * cases.
 */
package controllers

import javax.inject.{Inject, Singleton}

import dao.itf.UserLayerDao
import fr.aquasys.rabbitmq.util.LogUtil
import model.UserLayer
import play.api.libs.json.{JsError, JsValue, Json}
import play.api.libs.ws.WSClient

/**
 * A single injected instance serves every call. It keeps no mutable fields, so each handler's
 * result depends only on its message and the DAO.
 */
@Singleton
class UserLayerController @Inject()(userLayerDao: UserLayerDao,
                                    logUtil: LogUtil, ws : WSClient) {

  def getUserLayers(message : JsValue, headers: Map[String, Any],
                      module: String, user: String): String = {
    // The message is not read here; the whole DAO result is serialised, with no filtering.
    Json.toJson(userLayerDao.getUserLayers()).toString
  }

  def getUserLayerByTheme(message : JsValue, headers: Map[String, Any],
                              module: String, user: String): String = {
    message.validate(UserLayer.themeIdRead).fold(
      error => {
        logUtil.error("Can't get user layers by theme:\n" + JsError.toJson(error).toString())
        // Errors are reported as a JSON body with a numeric code, not as an exception, so the
        // caller must inspect the returned string to tell success from failure.
        Json.obj("error" -> 400).toString
      },
      read =>
        Json.toJson(userLayerDao.getUserLayerByTheme(read)).toString
    )
  }

  def getUserLayerByLayer(message : JsValue, headers: Map[String, Any],
                          module: String, user: String): String = {
    message.validate(UserLayer.layerIdRead).fold(
      error => {
        logUtil.error("Can't get user layers by layer :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString
      },
      read =>
        Json.toJson(userLayerDao.getUserLayerByLayer(read)).toString
    )
  }

  def getUserLayerByThemeAndUser(message : JsValue, headers: Map[String, Any],
                              module: String, user: String): String = {
    message.validate(UserLayer.themeIdUserRead).fold(
      error => {
        logUtil.error("Can't get user layers by theme and user:\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString
      },
      read =>
        Json.toJson(userLayerDao.getUserLayerByThemeAndUser(read._1, read._2)).toString
    )
  }

  def getUserLayerByUser(message : JsValue, headers: Map[String, Any],
                                 module: String, user: String): String = {
    message.validate(UserLayer.loginRead).fold(
      error => {
        logUtil.error("Can't get user layers by user:\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString
      },
      read =>
        Json.toJson(userLayerDao.getUserLayersByUser(read)).toString
    )
  }

  def assignThemeToUsers(message : JsValue, headers: Map[String, Any],
                         module: String, user: String): String = {
    message.validate(UserLayer.themeIdUserLoginsRead).fold(
      error => {
        logUtil.error("Can't get user layers by user:\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString
      },
      read =>
        Json.toJson(userLayerDao.assignThemeToUsers(read._2, read._1)).toString
    )
  }

  def getUserLayerByLayerAndUser(message : JsValue, headers: Map[String, Any],
                                 module: String, user: String): String = {
    message.validate(UserLayer.layerIdUserRead).fold(
      error => {
        logUtil.error("Can't get user layers by layer and user:\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString
      },
      read =>
        Json.toJson(userLayerDao.getUserLayerByLayerAndUser(read._1, read._2)).toString
    )
  }

  def getUserLayerByThemeAndLayerAndUser(message : JsValue, headers: Map[String, Any],
                                         module: String, user: String): String = {
    message.validate(UserLayer.themeIdLayerIdUserRead).fold(
      error => {
        logUtil.error("Can't get user layers by layer and theme and user:\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString
      },
      read => userLayerDao.getUserLayerByThemeAndLayerAndUser(read._1, read._2, read._3) match {
        case Some(userLayer) =>
          Json.toJson(userLayer).toString
        case None =>
          logUtil.error("User Layer not found : " + read._1 + ", " + read._2 + ", " + read._3)
          Json.obj("error" -> 404).toString
      }
    )
  }

  def createUserLayer(message : JsValue, headers: Map[String, Any],
                      module: String, user: String): String = {
    message.validate[UserLayer].fold(
      error => {
        logUtil.error("Can't create user layer:\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString
      },
      read =>
        userLayerDao.getUserLayerByThemeAndLayerAndUser(read.themeId, read.layerId, read.login) match {
          case Some(_) =>
            Json.obj("error" -> 401).toString
          case None =>
            val createUserLayer = userLayerDao.createUserLayer(read)
            // update is fixed at 0 and insert carries whatever createUserLayer returns.
            // updateLayerUser uses the same response shape with the fields swapped.
            Json.obj("update" -> 0, "insert" -> createUserLayer).toString
        }
    )
  }

  def updateLayerUser (message : JsValue, headers: Map[String, Any],
                       module: String, user: String): String = {
    message.validate[UserLayer].fold(
      error => {
        logUtil.error("Can't update user layer:\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString
      },
      read =>
        userLayerDao.getUserLayerByThemeAndLayerAndUser(read.themeId, read.layerId, read.login) match {
          case Some(_) =>
            val updateUserLayer = userLayerDao.updateUserLayer(read)
            Json.obj("update" -> updateUserLayer, "insert" -> 0).toString
          case None =>
            Json.obj("error" -> 401).toString
        }
    )
  }

  def deleteLayerUser(message : JsValue, headers: Map[String, Any],
                      module: String, user: String): String = {
    message.validate[UserLayer].fold(
      error => {
        logUtil.error("Can't delete user layer:\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString
      },
      read =>
        userLayerDao.getUserLayerByThemeAndLayerAndUser(read.themeId, read.layerId, read.login) match {
          case Some(_) =>
            val deleteUserLayer = userLayerDao.deleteUserLayer(read)
            // The delete result is reported under the update key with insert 0, the same shape as
            // updateLayerUser's response.
            Json.obj("update" -> deleteUserLayer, "insert" -> 0).toString
          case None =>
            Json.obj("error" -> 401).toString
        }
    )
  }
}
