/*
 * Serves user view settings as JSON strings: each handler reads a JSON message and returns a view
 * list, a status 200 object or an error 400 object. Reads go in tiers: a login's own views, then
 * the stored generic views, then the defaults from UserViewConstant. Writes merge incoming panels
 * into the stored views by matching on panel, and add any panel not yet stored. Input that fails
 * validation is logged and answered with error 400 before any DAO call.
 */
package controllers

import javax.inject.Inject

import constants.UserViewConstant
import dao.itf.UserViewDao
import domain.input.UserViewInput
import fr.aquasys.rabbitmq.util.LogUtil
import model.UserView
import play.api.libs.json.{JsError, JsValue, Json}

/**
 * The DAO and logger come in as implicit constructor parameters, so every handler shares the same
 * instances.
 */
class UserViewController @Inject() ()(
                                     implicit userViewDao: UserViewDao,
                                     logUtil: LogUtil

                                   ) {

  def getGeneric(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    // The login is only checked for validity here and is never passed to the DAO, so every valid
    // login gets the same generic views.
    message.validate[String](UserView.userLoginReads).fold(
      error => {
        logUtil.error("Error invalidate login :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      },
      _ => {
        // Without stored generic views, the built-in default views are returned
        userViewDao.getGeneric() match {
          case Seq() => Json.toJson(UserViewConstant.getUserView()).toString()
          case generic => Json.toJson(generic).toString()
        }
      }
    )
  }

  def get(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[String](UserView.userLoginReads).fold(
      error => {
        logUtil.error("Error invalidate login :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      },
      validateLogin => {
        // Falls back to the generic views, then to the built-in default views
        userViewDao.get(validateLogin) match {
          // A login with no stored views gets the same answer that getGeneric would give.
          case Seq() => userViewDao.getGeneric() match {
            case Seq() => Json.toJson(UserViewConstant.getUserView()).toString()
            case generic => Json.toJson(generic).toString()
          }
          case userViews => Json.toJson(userViews).toString()
        }
      }
    )
  }

  def updateGeneric(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[Seq[UserViewInput]](UserViewInput.listViewInputRead).fold(
      error => {
        logUtil.error("Error validate Json to get view input :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      },
      views => {
        userViewDao.getGeneric() match {
          case Seq() =>
            // With nothing stored yet, every input view is added without any matching, so repeated
            // panels are each added.
            views.map(view => userViewDao.add(view))
            Json.obj("status" -> 200).toString()
          case userViews => views.foreach(
            view => {
              // Existing panels are only updated when their visibility changed
              userViews.find(_.panel == view.panel) match {
                // For example, if stored panel A is visible and input A is hidden, updateGeneric
                // is called; if input A is visible, nothing changes.
                case Some(userView) => if(userView.visible != view.visible) userViewDao.updateGeneric(view)
                case _ => userViewDao.add(view)
              }
            }
          )
        }
        Json.obj("status" -> 200).toString()
      })
  }

  def update(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    // The input is read as a pair of a login and its views, and the login chooses which stored
    // views are matched.
    message.validate[(String,Seq[UserViewInput])](UserViewInput.listUserViewInputRead).fold(
      error => {
        logUtil.error("Error validate Json to get view input :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      },
      input => {
        userViewDao.get(input._1) match {
          case Seq() =>
            input._2.map(view => userViewDao.add(view))
            Json.obj("status" -> 200).toString()
          case userViews => input._2.foreach(
            view => {
              // Existing panels are only updated when their visibility changed
              userViews.find(_.panel == view.panel) match {
                case Some(userView) => if(userView.visible != view.visible) userViewDao.updateVisiblePanel(view)
                case _ => userViewDao.add(view)
              }
            }
          )
        }
        // Every valid input ends with status 200, whether views were added, updated or left
        // unchanged.
        Json.obj("status" -> 200).toString()
      })
  }
}
