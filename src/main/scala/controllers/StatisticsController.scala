/*
 * Turns incoming JSON messages into statistic records or statistic queries and returns results as
 * JSON text. Most methods validate the message with a Play JSON Reads, log the validation errors
 * and return an error body on failure, and otherwise call one of the injected DAOs. Write paths
 * skip logins that contain "_service". The class keeps no mutable state; its only field is an
 * immutable reader.
 */
package controllers

import com.google.inject.Inject
import dao.itf.{ActionStatisticDao, CartoStatisticDao, CmsStatisticDao, ScreenStatisticDao, StationStatisticDao, UsageStatisticDao}
import domain.input.{ActionStatisticInput, CreateStatisticInput, ScreenStatisticInput}
import fr.aquasys.daeau.cms.domain.input.DocumentStatisticInput
import fr.aquasys.daeau.cms.itf.DocumentStatisticDao
import fr.aquasys.daeau.user.itf.UserStatisticDao
import fr.aquasys.daeau.user.model.UserStatistic
import fr.aquasys.daeau.user.model.input.StatisticInput
import fr.aquasys.rabbitmq.api.application.constants.StatisticEventTypeConstants
import fr.aquasys.rabbitmq.util.LogUtil
import javax.inject.Singleton
import play.api.libs.functional.syntax._
import play.api.libs.json.Reads._
import play.api.libs.json._

@Singleton
class StatisticsController @Inject()(screenStatisticDao: ScreenStatisticDao,
                                     actionStatisticDao: ActionStatisticDao,
                                     userStatisticDao: UserStatisticDao, usageStatisticDao: UsageStatisticDao,
                                     stationStatisticDao: StationStatisticDao, cmsStatisticDao: CmsStatisticDao,
                                     documentStatisticDao: DocumentStatisticDao, cartoStatisticDao: CartoStatisticDao,
                                     logUtil: LogUtil) {

  /**
   * Validates a CreateStatisticInput and routes it by eventType to one DAO, returning that DAO's
   * result through toString. Its error bodies carry 500, while the screen and action methods use
   * 400.
   */
  def createStatistics (message: JsValue): String = {
    message.validate[CreateStatisticInput].fold(
      error => {
        logUtil.error(error.toString)
        Json.obj("error" -> 500).toString()
      },
      createStatisticInput => {
        // This is a substring test: "batch_service" and "x_service_y" are both refused, while
        // "john" passes.
        if(!createStatisticInput.login.contains("_service")) {
          // Built once and used by every branch except DOCUMENT, which builds its own
          // DocumentStatisticInput without the eventType and with None as the last field.
          val statisticInput = StatisticInput(createStatisticInput.login, createStatisticInput.eventType,
            createStatisticInput.module, createStatisticInput.value)
          // An eventType that is none of the listed constants gets the error body.
          createStatisticInput.eventType match {
            // LOGIN, LOGOUT and CGU events all go to the user DAO, which is the same DAO that
            // getCGUDate and getUserStatistics read from.
            case StatisticEventTypeConstants.LOGIN | StatisticEventTypeConstants.LOGOUT |
                 StatisticEventTypeConstants.CGU =>
              userStatisticDao.create(statisticInput).toString
            case StatisticEventTypeConstants.USAGE => usageStatisticDao.create(statisticInput).toString
            case StatisticEventTypeConstants.STATION => stationStatisticDao.create(statisticInput).toString
            case StatisticEventTypeConstants.DOCUMENT =>
              documentStatisticDao.create(DocumentStatisticInput(createStatisticInput.login,
                createStatisticInput.module, createStatisticInput.value, None)).toString
            case StatisticEventTypeConstants.CMS =>
              cmsStatisticDao.create(statisticInput).toString
            case StatisticEventTypeConstants.CARTO =>
              cartoStatisticDao.create(statisticInput).toString
            case eventType =>
              logUtil.error("Unknown statistic event type: " + eventType)
              Json.obj("error" -> 500).toString()
          }
        } else {
          // Service logins are logged at info level rather than error, but the caller still gets
          // the same 500 body.
          logUtil.info("Can't create statistic for user: " + createStatisticInput.login)
          Json.obj("error" -> 500).toString()
        }
      }
    )
  }

  /**
   * Passes the validated ScreenStatisticInput to the DAO unchanged. Unlike createStatistics, it
   * has no routing by event type.
   */
  def createScreenStatistics (message: JsValue): String = {
    message.validate[ScreenStatisticInput].fold(
      error => {
        logUtil.error(error.toString)
        Json.obj("error" -> 400).toString()
      },
      screenStatisticInput => {
        if(!screenStatisticInput.login.contains("_service")) {
          screenStatisticDao.create(screenStatisticInput).toString
        } else {
          logUtil.info("Can't create statistic for user: " + screenStatisticInput.login)
          Json.obj("error" -> 400).toString()
        }
      }
    )
  }

  /**
   * Both fields must be present and must be strings, otherwise validation fails. For example,
   * {"login":"a","codeEcran":"X"} gives ("a","X").
   */
  val loginAndCodeEcran: Reads[(String, String)] = (
    (JsPath \ "login").read[String] and
      (JsPath \ "codeEcran").read[String]
    ).tupled

  /**
   * The headers, module and user parameters are not read. The service check applies to the login
   * taken from the message body.
   */
  def getLastScreenStatistic(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[(String, String)](loginAndCodeEcran).fold(
      error => {
        logUtil.error(error.toString)
        Json.obj("error" -> 400).toString()
      },
      loginAndScreenCode => {
        if(!loginAndScreenCode._1.contains("_service")) {
          // The tuple's first element is the login and its second is the screen code, in the order
          // set by loginAndCodeEcran.
          Json.toJson(screenStatisticDao.getLast(loginAndScreenCode._1, loginAndScreenCode._2)).toString()
        } else {
          logUtil.info("Can't get last statistic for user: " + loginAndScreenCode._1)
          Json.obj("error" -> 400).toString()
        }
      }
    )
  }

  /**
   * Follows the same pattern as createScreenStatistics, with ActionStatisticInput and the action
   * DAO.
   */
  def createActionStatistics (message: JsValue): String = {
    message.validate[ActionStatisticInput].fold(
      error => {
        logUtil.error(error.toString)
        Json.obj("error" -> 400).toString()
      },
      actionStatisticInput => {
        if(!actionStatisticInput.login.contains("_service")) {
          actionStatisticDao.create(actionStatisticInput).toString
        } else {
          logUtil.info("Can't create statistic for user: " + actionStatisticInput.login)
          Json.obj("error" -> 400).toString()
        }
      }
    )
  }

  // Statistics Telecom

  def createUserStatistics(message: JsValue, headers: Map[String, Any], module: String, user: String): Unit = {
    // Uses the explicit StatisticInput.telecomFormat reader, not an implicit one. Because the
    // method returns Unit, the error JSON built on failure is not passed back to the caller. A
    // service login is skipped without any log entry.
    message.validate[StatisticInput](StatisticInput.telecomFormat).fold(
        error => {
          logUtil.error(error.toString)
          Json.obj("error" -> 500).toString()
        },
        input => {
          if(!input.login.contains("_service")) {
            userStatisticDao.create(input)
          }
        }
      )
  }

  /**
   * Follows the same telecom pattern as createUserStatistics, but writes to the usage DAO.
   */
  def createUsageStatistics(message: JsValue, headers: Map[String, Any], module: String, user: String): Unit = {
    message.validate[StatisticInput](StatisticInput.telecomFormat).fold(
        error => {
          logUtil.error(error.toString)
          Json.obj("error" -> 500).toString()
        },
        input => {
          if(!input.login.contains("_service")) {
            usageStatisticDao.create(input)
          }
        }
      )
  }

  /**
   * Follows the same telecom pattern, but writes to the station DAO.
   */
  def createStationStatistics(message: JsValue, headers: Map[String, Any], module: String, user: String): Unit = {
    message.validate[StatisticInput](StatisticInput.telecomFormat).fold(
        error => {
          logUtil.error(error.toString)
          Json.obj("error" -> 500).toString()
        },
        input => {
          if(!input.login.contains("_service")) {
            stationStatisticDao.create(input)
          }
        }
      )
  }

  /**
   * Follows the same telecom pattern, but writes to the CMS DAO.
   */
  def createCmsStatistics(message: JsValue, headers: Map[String, Any], module: String, user: String): Unit = {
    message.validate[StatisticInput](StatisticInput.telecomFormat).fold(
        error => {
          logUtil.error(error.toString)
          Json.obj("error" -> 500).toString()
        },
        input => {
          if (!input.login.contains("_service")) {
            cmsStatisticDao.create(input)
          }
        }
      )
  }

  /**
   * UserStatistic.read extracts a single String key from the message. This read path does no
   * "_service" check, so any key that validates is queried.
   */
  def getUserStatistics(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[String](UserStatistic.read).fold(
      error => {
        logUtil.error(error.toString)
        Json.obj("error" -> 500).toString()
      },
      input => {
        Json.toJson(userStatisticDao.get(input)).toString()
      }
    )
  }

  /**
   * Puts the DAO result under a "date" key instead of returning it bare. The value's type needs a
   * JSON Writes in scope.
   */
  def getCGUDate(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[String](UserStatistic.read).fold(
      error => {
        logUtil.error(error.toString)
        Json.obj("error" -> 500).toString()
      },
      input => {
        Json.obj("date" -> userStatisticDao.getCGUDate(input)).toString()
      }
    )
  }

  /**
   * Follows the same read pattern as getUserStatistics, against the station DAO.
   */
  def getUserStationStatistics(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[String](UserStatistic.read).fold(
      error => {
        logUtil.error(error.toString)
        Json.obj("error" -> 500).toString()
      },
      input => {
        Json.toJson(stationStatisticDao.get(input)).toString()
      }
    )
  }

  /**
   * Follows the same read pattern, against the usage DAO.
   */
  def getUserUsageStatistics(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[String](UserStatistic.read).fold(
      error => {
        logUtil.error(error.toString)
        Json.obj("error" -> 500).toString()
      },
      input => {
        Json.toJson(usageStatisticDao.get(input)).toString()
      }
    )
  }

  /**
   * Follows the same read pattern, against the CMS DAO.
   */
  def getUserCmsStatistics(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[String](UserStatistic.read).fold(
      error => {
        logUtil.error(error.toString)
        Json.obj("error" -> 500).toString()
      },
      input => {
        Json.toJson(cmsStatisticDao.get(input)).toString()
      }
    )
  }

  /**
   * Ignores all of its arguments and serialises every record the user DAO returns. Because nothing
   * is validated, this method has no error branch.
   */
  def getAllUserStatistics (message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    Json.toJson(userStatisticDao.getAll).toString()
  }

  def getAllStationStatistics (message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    Json.toJson(stationStatisticDao.getAll()).toString()
  }

  def getAllUsageStatistics (message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    Json.toJson(usageStatisticDao.getAll()).toString()
  }

  /**
   * Like the other getAll methods, it returns the full CMS list with no filtering.
   */
  def getAllCmsStatistics (message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    Json.toJson(cmsStatisticDao.getAll()).toString()
  }
}
