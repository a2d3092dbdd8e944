package controllers

import javax.inject.Singleton

import com.google.inject.Inject
import constants.HabilitationConstants
import dao.itf.UserModuleDao
import fr.aquasys.daeau.user.itf.{UserDao, UserHabilitationDao}
import fr.aquasys.daeau.user.model.UserHabilitation
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.functional.syntax._
import play.api.libs.json._

/**
  * Controller for user module and habilitation endpoints
  */
@Singleton
class UserHabilitationController @Inject()(implicit userHabilitationDao: UserHabilitationDao,
                                           userDao: UserDao,
                                           userModuleDao: UserModuleDao,
                                           logUtil: LogUtil) {

  val usersModuleReads: Reads[String] = (JsPath \ "module").read[String]

  /**
    * Endpoint to get users for the specific module
    * @return a sequence of user module access object for each user
    */
  def getUsersModule(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate(usersModuleReads).fold(
      error => {
        logUtil.error(s"Error validate Json to get users of module :\n${JsError.toJson(error).toString()}")
        Json.obj("error" -> 400).toString()
      },
      moduleName => Json.toJson(userModuleDao.getUsersModule(moduleName)).toString()
    )
  }

  /**
    * Endpoint to get all user module access
    * @return all user module access
    */
  def getAllUsersModuleAccess(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    Json.toJson(userModuleDao.getAllUsersModuleAccess).toString()
  }

  val updateUsersModuleReads: Reads[(String, Seq[String])] = (
    (JsPath \ "module").read[String] and
      (JsPath \ "logins").read[Seq[String]]
    ).tupled

  /**
    * Endpoint use to update application access for a list of users and a list of application access
    * @return the number of given logins
    */
  def updateUsersModule(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate(updateUsersModuleReads).fold(
      error => {
        logUtil.error(s"Error validate Json to update users of module :\n${JsError.toJson(error).toString()}")
        Json.obj("error" -> 400).toString()
      },
      {
        case (appName, logins) =>
          if (logins.nonEmpty) userModuleDao.updateUsersModule(appName, logins)
          Json.toJson(logins.length).toString()
      }
    )
  }

  /**
    * Endpoint to get habilitations for a specific user
    * @return habilitations for a specific user
    */
  def getUserHabilitations(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[String](UserHabilitation.userLoginReads) match {
      case JsSuccess(login, _) => Json.toJson(userHabilitationDao.getAll(login)).toString()
      case _ => Json.obj("error" -> 400).toString()
    }
  }

  /**
    * Endpoint use a specific user to update habilitation of another specific user
    */
  def updateHabilitations(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[(String, Seq[String])](UserHabilitation.userHabilitationsReads) match {
      case JsSuccess((login, habilitations), _) =>
        userHabilitationDao.updateHabilitations(login, habilitations)
        Json.obj("insert" -> habilitations.length, "update" -> habilitations.length).toString()
      case JsError(error) =>
        logUtil.error(s"Error validate Json to update habilitation for specific user :" +
          s"\n${JsError.toJson(error).toString()}")
        Json.obj("error" -> 400).toString()
    }
  }

  /**
    * Endpoint used to get applicative user habilitations
    */
  def getApplicativeUserHabilitations(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[String](UserHabilitation.userLoginReads) match {
      case JsSuccess(login, _) =>
        val userHabilitations = userHabilitationDao.getAll(login)
        val applicativeUserModuleAccess = userDao.getApplicativeUserModuleIfAccess(login, module)
        if(applicativeUserModuleAccess.isDefined){
          var userHabilitationsFiltered = userHabilitations.filter(u => !u.habilitation.equals(applicativeUserModuleAccess.get.login)
            && !u.habilitation.equals(HabilitationConstants.OBSERVATORY))
          val applicativeUsersHabilitations = userHabilitationDao.getAll(applicativeUserModuleAccess.get.login)
          val userHabs = userHabilitationsFiltered.map(userHabs => userHabs.habilitation)
          val userHabsFiltered = applicativeUsersHabilitations.filter(hab => userHabs.contains(hab.habilitation))
          val habilitations = if(userHabilitationsFiltered.nonEmpty) userHabsFiltered else applicativeUsersHabilitations
          Json.toJson(habilitations).toString()
        } else {
          Json.toJson(userHabilitations).toString()
        }
      case _ => Json.obj("error" -> 400).toString()
    }
  }

  /**
    * Endpoint used to get all application habilitations
    */
  def getAllApplicationHabilitations(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    Json.toJson(HabilitationConstants.getAll(userDao.getAllApplicative())).toString()
  }
}
