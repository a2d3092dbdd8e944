/*
 * Serves requests about per-user parameters. Each public method takes a JSON message along with
 * headers, module and user, validates the message, calls UserParameterDao or UserModuleDao, and
 * returns a JSON string. Successful writes report counts in "insert" and "update" fields. Failures
 * return an "error" code: 400 for unreadable input, 401 when a create finds an existing row, and
 * 404 when a delete finds none. updateParameter falls back to createParameter, and
 * getUserParameters merges stored values with defaults from UserParameterUtil.
 */
package controllers

import javax.inject.Inject

import dao.itf.{UserModuleDao, UserParameterDao}
import fr.aquasys.rabbitmq.util.LogUtil
import model.UserParameter
import play.api.libs.json.Reads._
import play.api.libs.json._
import _root_.util.UserParameterUtil

class UserParameterController @Inject()(implicit userParameterDao : UserParameterDao,
                                        userModuleDao : UserModuleDao, logUtil: LogUtil) {

  def createParameter(message : JsValue, headers : Map[String, Any], module : String, user : String) = {

    implicit val reads = UserParameter.userReads

    message.validate[(String, String, String)] match {
      case success : JsSuccess[(String, String, String)] =>

        val (login, parameter, value) = success.get

        // A new row is created only when none exists for this login and parameter; an existing row
        // returns error 401 and is left unchanged.
        userParameterDao.get(login, parameter) match {
          case None =>

            val userParameter = new UserParameter(login, parameter, Option(value))

            val create: Int = userParameterDao.create(userParameter)
            Json.obj("update" -> 0, "insert" -> create).toString()

          case Some(param) =>
            Json.obj("error" -> 401).toString()
        }

      case _ =>
        logUtil.error("Error on create parameter")
        Json.obj("error" -> 400).toString()
    }
  }

  def updateParameter(message : JsValue, headers : Map[String, Any], module : String, user : String) = {
    implicit val reads = UserParameter.userReads

    message.validate[(String, String, String)] match {
      case success:JsSuccess[(String, String, String)] =>

        val (login, parameter, value) = success.get

        userParameterDao.get(login, parameter) match {
          case Some(param) =>

            val userParameter = new UserParameter(login, parameter, Option(value))

            val update: Int = userParameterDao.update(userParameter)
            Json.obj("update" -> update, "insert" -> 0).toString()

          case None =>
            // When no row exists, the same message is passed on to createParameter, which
            // validates it again and replies with update 0 and the count returned by create.
            createParameter(message, headers, module, user)
        }

      case _ =>
        logUtil.error("Error on update parameter")
        Json.obj("error" -> 400).toString()
    }
  }

  def updateParameters(message : JsValue, headers : Map[String, Any], module : String, user : String) = {
    implicit val reads = UserParameter.userParametersReads

    message.validate[(String, Seq[UserParameter])].fold(
      valid = { validateRead =>
        val login: String = validateRead._1
        val parameters: Seq[UserParameter] = validateRead._2

        // Replaces the whole set: every stored parameter of the login is deleted before the new
        // ones are inserted, so an empty sequence leaves the user with none.
        userParameterDao.delete(login)
        userParameterDao.insert(parameters)

        // Both counts are the size of the submitted sequence, not values returned by the DAO
        // calls.
        Json.obj("insert" -> parameters.length, "update" -> parameters.length).toString()
      },
      invalid = { error =>
        logUtil.error(s"Error validate Json to update parameters for specific user :\n${JsError.toJson(error).toString()}")
        Json.obj("error" -> 400).toString()
      }
    )
  }

  def deleteParameter(message : JsValue, headers : Map[String, Any], module : String, user : String) = {

    implicit val reads = UserParameter.userParamReads
    message.validate[(String, String)] match {
      case success : JsSuccess[(String, String)] =>

        val (login, param) = success.get

        userParameterDao.get(login, param) match {
          case Some(userParam) =>
            // Deletes using the login and parameter of the row that was found, so a request for a
            // missing row never reaches the delete and returns 404 instead.
            val delete: Int = userParameterDao.delete(userParam.login, userParam.parameter)
            Json.obj("update" -> delete, "insert" -> 0).toString()

          case None =>
            logUtil.error("Parameter not found : " + param)
            Json.obj("error" -> 404).toString()
        }

      case _ =>
        logUtil.error("Error on delete parameter")
        Json.obj("error" -> 400).toString()
    }
  }

  /**
   * Reads only the "url" field; a message without it fails validation and returns 400.
   */
  val userModuleByUrlReads: Reads[String] = (JsPath \ "url").read[String]
  def getModuleByUrlParameters(message : JsValue, headers : Map[String, Any], module : String, user : String) = {
    message.validate(userModuleByUrlReads).fold(
      valid = { url => Json.toJson(userModuleDao.getModuleParametersByUrl(url)).toString() },
      invalid = { error =>
        logUtil.error(s"Can't get module parameters :\n${JsError.toJson(error).toString()}")
        Json.obj("error" -> 400).toString()
      }
    )
  }

  /**
   * The message is ignored, so every call returns the same applicative parameters from
   * UserModuleDao.
   */
  def getAllApplicativeParameters(message: JsValue, headers : Map[String, Any], module : String, user : String) : String = {
    Json.toJson(userModuleDao.getApplicativeUsersParameters).toString()
  }

  def getUserParameters(message : JsValue, headers : Map[String, Any], module : String, user : String): String = {

    implicit val reads = UserParameter.userParameterReads
    // Here the reader extracts just the login string from the message.
    message.validate[String](reads) match {
      case success : JsSuccess[String] =>
        val login: String = success.get
        val listUserParameterDao = userParameterDao.get(login)
        val listUserParameter = UserParameterUtil.getParams()
        // Valued parameters present on both sides, the stored one winning unless its value is empty
        val listUserParameterCommon = listUserParameterDao.filter(p => p.value.getOrElse("").nonEmpty).filter(p => listUserParameter.exists(u => u.parameter.equalsIgnoreCase(p.parameter))) ++
          listUserParameter.filter(p => p.value.getOrElse("").nonEmpty).filter(p => listUserParameterDao.exists(u => u.parameter.equalsIgnoreCase(p.parameter) && u.value.getOrElse("").isEmpty))

        // Names are compared ignoring case. For example, stored {a:"", b:"1", c:"2"} and defaults
        // {a:"x", b:"y", d:"z"} give common = b:"1" and a:"x". Here c is stored-only and d is
        // default-only.
        val listUserParameterDaoWithoutCommon = listUserParameterDao.filter(pDao => !listUserParameterCommon.exists(up => up.parameter.equalsIgnoreCase(pDao.parameter)))
        val listUserParameterWithoutCommon = listUserParameter.filter(p => !listUserParameterCommon.exists(up => up.parameter.equalsIgnoreCase(p.parameter)))

        // The result lists common entries first, then stored-only, then default-only; for the
        // example above that is b:1, a:x, c:2, d:z.
        val listParams: Seq[UserParameter] = listUserParameterCommon ++ listUserParameterDaoWithoutCommon ++ listUserParameterWithoutCommon

        Json.toJson(listParams).toString()
      case _ =>
        logUtil.error("Error on get user parameters")
        Json.obj("error" -> 400).toString()
    }
  }
}
