/*
 * Routes the user service's message-bus traffic to the controllers that handle it. MainController
 * receives every sub-controller and the configuration by injection and builds two tables from
 * them. initRPC2 returns the configuration, the RPC name and the exchange, plus a list that pairs
 * each request/reply handler with its routing key and an optional class. initTopic returns the
 * statistics topic name and a callback that sends each routing key on that topic to a statistics
 * handler or to the stats-conversion handler. The class keeps no state beyond the injected
 * references, and both methods rebuild their tuples from those references on every call.
 */
package controllers

import torlelor.SieauToTorlelorStatController
import javax.inject.{Inject, Singleton}

import domain.input.UserAquadbCreateInput
import domain.{SieauParameterInput, UserCreateInput, UserReadInput}
import fr.aquasys.daeau.administration.model.SieauParameters
import fr.aquasys.daeau.notification.model.MobilesNotification
import fr.aquasys.daeau.user.model.{UserBookmark, UserFilter, UserHabilitation, UserStation, UserStatistic}
import fr.aquasys.daeau.user.model.chat.input.UserMessageInput
import fr.aquasys.daeau.user.model.chat.{Conv, UserMessage, UserMessageDest}
import fr.aquasys.daeau.user.model.input.{PasswordInput, UserFilterInput, UserInput}
import fr.aquasys.rabbitmq.api._
import fr.aquasys.rabbitmq.api.constant.{ApplicationHabilitationRouting, ApplicationStatisticRouting, UserRouting}
import fr.aquasys.utils.CommonReadUtil
import model.{UserLayer, UserParameter, UserView}
import play.api.Configuration
import play.api.libs.json.JsValue

@Singleton
class MainController @Inject()(implicit keyFiguresController: KeyFiguresController,
                               userParameterController        : UserParameterController,
                               userHabilitationController     : UserHabilitationController,
                               userLayerController            : UserLayerController,
                               statisticsController           : StatisticsController,
                               sieauParameterController       : SieauParameterController,
                               userController                 : UserController,
                               userStationController          : UserStationController,
                               userViewController             : UserViewController,
                               userMessagesController         : UserMessagesController,
                               userMessagesDestController     : UserMessagesDestController,
                               configuration                  : Configuration,
                               sieauToTorlelorStatController  : SieauToTorlelorStatController) extends RPC2 with Topic {

  /**
   * Returns the RPC wiring: the configuration, the RPC name, the exchange, and one entry per
   * request type. Each entry pairs a handler method with the routing key that selects it. Every
   * handler must take (message, map, and two strings) and return a String, otherwise the method
   * reference will not compile into the Seq. The third element is the runtime class of the reads
   * or validator value named in that entry. For entries such as UserBookmark or SieauParameters it
   * is the class of the companion object itself. None means no class is given for that key. No
   * entry here supplies an TorlelorOptions value. Several keys share one class, for example all
   * the UserStatistic.read routes, so changing one of those reads affects every route listed with
   * it. When adding a route, use a routing key not already in this Seq, so that one key maps to
   * exactly one handler.
   */
  override def initRPC2(): (Configuration, String, String, Seq[((JsValue, Map[String, Any], String, String) => String, String, Option[Class[_]], Option[TorlelorOptions])]) = {

    (configuration, UserRouting.USER_RPC, UserRouting.USER_EXCHANGE,
      Seq(
        (userController.get, UserRouting.USER_READ, Some(UserReadInput.loginValidator.getClass), None),
        (userController.delete, UserRouting.USER_DELETE, Some(UserReadInput.loginUserValidator.getClass), None),
        (keyFiguresController.getKeyFigures, UserRouting.USER_KEYFIGURES_ALL_READ, None, None),
        (keyFiguresController.getUserKeyFigures, UserRouting.USER_KEYFIGURES, Some(UserStatistic.read.getClass), None),
        (userController.createBookmark, UserRouting.USER_BOOKMARK_CREATE, Some(UserBookmark.getClass), None),
        (userController.deleteBookmark, UserRouting.USER_BOOKMARK_DELETE, Some(UserBookmark.getClass), None),
        (userController.getBookmarks, UserRouting.USER_BOOKMARKS_READ, Some(UserBookmark.userBookmarkReads.getClass), None),
        (userController.getAllUsersOfFilter, UserRouting.USER_FILTER_RIGHT_ALL_READ, Some(UserFilter.userFilterReads.getClass), None),
        (userController.getAllFilters, UserRouting.USER_FILTERS_ALL_READ, Some(UserFilter.loginReads.getClass), None),
        (userController.executeFilter, UserRouting.USER_FILTER_EXECUTE_READ, Some(UserFilter.userFilterReads.getClass), None),
        (userController.executeTmpFilter, UserRouting.USER_FILTER_TMP_READ, Some(UserFilter.userFilterReads.getClass), None),
        (userController.executeFilterRequest, UserRouting.USER_FILTER_LIST_READ, Some(UserFilter.userFilterReads.getClass), None),
        (userController.insertFilter, UserRouting.USER_FILTERS_CREATE, Some(UserFilterInput.userFilterInputRead.getClass), None),
        (userController.updateFilter, UserRouting.USER_FILTERS_UPDATE, Some(UserFilterInput.userFilterInputRead.getClass), None),
        (userController.deleteFilter, UserRouting.USER_FILTERS_DELETE, Some(UserFilterInput.userFilterDeleteRead.getClass), None),
        (userController.getAll, UserRouting.USER_ALL_READ, None, None),
        (userController.getAllApplicative, UserRouting.USER_APPLICATIVE_ALL_READ, None, None),
        (userParameterController.getAllApplicativeParameters, UserRouting.USER_APPLICATIVE_PARAMETERS_ALL_READ, None, None),
        (userParameterController.getUserParameters, UserRouting.USER_PARAMETERS_READ, Some(UserParameter.userParameterReads.getClass), None),
        (userParameterController.createParameter, UserRouting.USER_PARAMETER_CREATE, Some(UserParameter.userReads.getClass), None),
        (userParameterController.updateParameter, UserRouting.USER_PARAMETER_UPDATE, Some(UserParameter.userReads.getClass), None),
        (userParameterController.deleteParameter, UserRouting.USER_PARAMETER_DELETE, Some(UserParameter.userParamReads.getClass), None),
        (userParameterController.updateParameters, UserRouting.USER_PARAMETER_ALL_UPDATE, Some(UserParameter.userParametersReads.getClass), None),
        (userParameterController.getModuleByUrlParameters, UserRouting.USER_PARAMETERS_MODULE_READ, Some(userParameterController.userModuleByUrlReads.getClass), None),
        (userHabilitationController.getUserHabilitations, UserRouting.USER_HABILITATION_READ, Some(UserHabilitation.userLoginReads.getClass), None),
        (userHabilitationController.getApplicativeUserHabilitations, UserRouting.USER_OBSERVATORY_HABILITATION_READ, Some(UserHabilitation.userLoginReads.getClass), None),
        (userHabilitationController.getAllUsersModuleAccess, UserRouting.USER_MODULE_HABILITATION_ALL_READ, None, None),
        (userHabilitationController.getUsersModule, UserRouting.USER_MODULE_HABILITATION_READ, Some(userHabilitationController.usersModuleReads.getClass), None),
        (userHabilitationController.updateHabilitations, UserRouting.USER_HABILITATION_UPDATE, Some(UserHabilitation.userHabilitationsReads.getClass), None),
        (userHabilitationController.updateUsersModule, UserRouting.USER_MODULE_HABILITATION_UPDATE, Some(userHabilitationController.updateUsersModuleReads.getClass), None),
        (userHabilitationController.getAllApplicationHabilitations, ApplicationHabilitationRouting.HABILITATION_ALL_READ, None, None),
        (userLayerController.getUserLayers, UserRouting.USER_LAYER_ALL_READ, Some(UserParameter.userParameterReads.getClass), None),
        (userLayerController.assignThemeToUsers, UserRouting.USER_THEME_ASSIGN, Some(UserLayer.themeIdUserLoginsRead.getClass), None),
        (userLayerController.getUserLayerByUser, UserRouting.USER_LAYER_READ, Some(UserParameter.userLoginReads.getClass), None),
        (userController.update, UserRouting.USER_UPDATED, Some(UserInput.userUpdateRead.getClass), None),
        (userController.create, UserRouting.USER_CREATED, Some(UserCreateInput.userCreateReadsMailOption.getClass), None),
        (userController.duplicate, UserRouting.USER_DUPLICATE, Some(UserCreateInput.userDuplicateReads.getClass), None),
        (sieauParameterController.getAllSieauParameters, UserRouting.SIEAU_PARAMETER_ALL_READ, None, None),
        (sieauParameterController.getSieauParameter, UserRouting.SIEAU_PARAMETER_READ, Some(SieauParameterInput.getClass), None),
        (sieauParameterController.updateSieauParameter, UserRouting.SIEAU_PARAMETER_UPDATE, Some(SieauParameters.getClass), None),
        (sieauParameterController.updateSieauParameters, UserRouting.SIEAU_PARAMETERS_UPDATE, Some(SieauParameters.getClass), None),
        (userStationController.getStations, UserRouting.USER_STATION_READ, Some(UserStation.userLoginReads.getClass), None),
        (userStationController.updateStations, UserRouting.USER_STATION_UPDATE, Some(UserStation.userStationsReads.getClass), None),
        (userStationController.getUserStationAvailable, UserRouting.USER_SITE_AVAILABLE, Some(userStationController.userAllowReads.getClass), None),
        (userStationController.getUserStationRights, UserRouting.USER_SITE_HAS_RIGHTS, Some(userStationController.userStationAllowReads.getClass), None),
        (userStationController.getUserAllStationAvailable, UserRouting.USER_ALL_SITE_AVAILABLE, Some(userStationController.loginModuleReads.getClass), None),
        (statisticsController.getUserStatistics, ApplicationStatisticRouting.STATISTIC_USER_READ, Some(UserStatistic.read.getClass), None),
        (statisticsController.getUserStationStatistics, ApplicationStatisticRouting.STATISTIC_STATION_READ, Some(UserStatistic.read.getClass), None),
        (statisticsController.getUserCmsStatistics, ApplicationStatisticRouting.STATISTIC_CMS_READ, Some(UserStatistic.read.getClass), None),
        (statisticsController.getUserUsageStatistics, ApplicationStatisticRouting.STATISTIC_USAGE_READ, Some(UserStatistic.read.getClass), None),
        (statisticsController.getAllUserStatistics, ApplicationStatisticRouting.STATISTIC_USER_ALL_READ, None, None),
        (statisticsController.getAllCmsStatistics, ApplicationStatisticRouting.STATISTIC_CMS_ALL_READ, None, None),
        (statisticsController.getAllStationStatistics, ApplicationStatisticRouting.STATISTIC_STATION_ALL_READ, None, None),
        (statisticsController.getAllUsageStatistics, ApplicationStatisticRouting.STATISTIC_USAGE_ALL_READ, None, None),
        (statisticsController.getLastScreenStatistic, ApplicationStatisticRouting.SCREEN_STATISTIC_GET_LAST, Some(statisticsController.loginAndCodeEcran.getClass), None),
        (statisticsController.getCGUDate, UserRouting.USER_CGU_DATE_READ, Some(UserStatistic.read.getClass), None),
        (userViewController.get, UserRouting.USER_VIEW_READ, Some(UserView.userLoginReads.getClass), None),
        (userViewController.getGeneric, UserRouting.USER_VIEW_GENERIC_READ, Some(UserView.userLoginReads.getClass), None),
        (userViewController.update, UserRouting.USER_VIEW_UPDATE, Some(UserView.userViewsReads.getClass), None),
        (userViewController.updateGeneric, UserRouting.USER_VIEW_GENERIC_UPDATE, Some(UserView.userViewReads.getClass), None),
        (userMessagesController.get, UserRouting.USER_MESSAGE_READ, Some(CommonReadUtil.idReads.getClass), None),
        (userMessagesController.getByLogin, UserRouting.USER_MESSAGE_LOGIN_READ, Some(CommonReadUtil.loginReads.getClass), None),
        (userMessagesController.getLastMessages, UserRouting.USER_LAST_MESSAGES, None, None),
        (userMessagesController.getByCms, UserRouting.USER_MESSAGE_CMS_READ, Some(CommonReadUtil.idReads.getClass), None),
        (userMessagesController.createMessage, UserRouting.USER_MESSAGE_CREATE, Some(UserMessageInput.getClass), None),
        (userMessagesController.updateMessage, UserRouting.USER_MESSAGE_UPDATE, Some(UserMessage.getClass), None),
        (userMessagesController.delete, UserRouting.USER_MESSAGE_DELETE, Some(CommonReadUtil.idReads.getClass), None),
        (userMessagesController.deleteByLogin, UserRouting.USER_MESSAGE_LOGIN_DELETE, Some(CommonReadUtil.loginReads.getClass), None),
        (userMessagesController.deleteByCms, UserRouting.USER_MESSAGE_CMS_DELETE, Some(CommonReadUtil.idReads.getClass), None),
        (userMessagesDestController.get, UserRouting.USER_MESSAGE_DEST_READ, Some(UserMessageDest.getClass), None),
        (userMessagesDestController.getById, UserRouting.USER_MESSAGE_DEST_ID_READ, Some(CommonReadUtil.idReads.getClass), None),
        (userMessagesDestController.getByLogin, UserRouting.USER_MESSAGE_DEST_LOGIN_READ, Some(CommonReadUtil.loginReads.getClass), None),
        (userMessagesDestController.getByDest, UserRouting.USER_MESSAGE_DEST_LOGINDEST_READ, Some(CommonReadUtil.loginReads.getClass), None),
        (userMessagesDestController.createMessageDest, UserRouting.USER_MESSAGE_DEST_CREATE, Some(UserMessageDest.getClass), None),
        (userMessagesDestController.updateMessageDest, UserRouting.USER_MESSAGE_DEST_UPDATE, Some(UserMessageDest.getClass), None),
        (userMessagesDestController.delete, UserRouting.USER_MESSAGE_DEST_DELETE, Some(UserMessageDest.getClass), None),
        (userMessagesDestController.deleteByConv, UserRouting.USER_MESSAGE_DEST_CONV_DELETE, Some(Conv.getClass), None),
        (userMessagesDestController.deleteById, UserRouting.USER_MESSAGE_DEST_ID_DELETE, Some(CommonReadUtil.idReads.getClass), None),
        (userMessagesDestController.deleteByLogin, UserRouting.USER_MESSAGE_DEST_LOGIN_DELETE, Some(CommonReadUtil.loginReads.getClass), None),
        (userMessagesDestController.deleteByDest, UserRouting.USER_MESSAGE_DEST_LOGINDEST_DELETE, Some(CommonReadUtil.loginReads.getClass), None),
        (userController.changePassword, UserRouting.USER_CHANGE_PASSWORD, Some(PasswordInput.passwordRead.getClass), None),
        (userController.updatePassword, UserRouting.USER_UPDATE_PASSWORD, Some(PasswordInput.passwordRead.getClass), None),
        (userController.zabbix, UserRouting.USER_ZABBIX, None, None),
        (userController.setDevice, UserRouting.USER_SET_DEVICE, Some(MobilesNotification.format.getClass), None),
        (userController.sendNotif, UserRouting.USER_SEND_NOTIF, Some(userController.notificationContentAndLoginsRead.getClass), None),
        (userController.getAllMobileNotifications, UserRouting.USER_NOTIFICATIONS_ALL_READ, None, None),
        (userController.createUserAquaDB, UserRouting.USER_AQUADB_CREATED, Some(UserAquadbCreateInput.reads.getClass), None)
      )
    )
  }

  /**
   * Only one topic name is returned, ApplicationStatisticRouting.STATISTIC_TOPIC, so all four
   * handled keys are expected on that topic, including the one taken from UserRouting. The
   * lambda's expected result type is Unit, so whatever a handler returns is discarded by value
   * discarding and nothing from it reaches the caller of the callback. Unlike the RPC entries, no
   * class is supplied per key here, and the raw JsValue is handed on untouched.
   */
  override def initTopic(): (String, (String, JsValue) => Unit) = {
    (ApplicationStatisticRouting.STATISTIC_TOPIC,
      (routingKey: String, message: play.api.libs.json.JsValue) => {
        // Each case names a qualified constant, so Scala reads it as a stable identifier pattern
        // compared with ==, not as a new variable. If one were replaced by a bare lowercase name,
        // it would bind any key and shadow every case after it. Cases are tried from top to
        // bottom, so if two constants held the same string, only the first handler would run. A
        // null routingKey fails every constant test and also the typed catch-all, because a type
        // pattern never matches null, so it raises a MatchError.
        routingKey match {
          // Trace: when a message arrives with a key equal to STATISTIC_CREATE, the same JsValue
          // is passed unchanged to createStatistics. No parsing or validation happens in this
          // method, so reading the JSON is left to the statistics controller.
          case ApplicationStatisticRouting.STATISTIC_CREATE => statisticsController.createStatistics(message)
          // Same pattern for screen statistics: the key must equal SCREEN_STATISTIC_CREATE
          // exactly, because equality is case-sensitive string comparison, and the message is
          // forwarded as is.
          case ApplicationStatisticRouting.SCREEN_STATISTIC_CREATE => statisticsController.createScreenStatistics(message)
          // Action statistics follow the same route. Adding a new statistic kind means adding a
          // case above the catch-all, because a case placed below it would never be reached.
          case ApplicationStatisticRouting.ACTION_STATISTIC_CREATE => statisticsController.createActionStatistics(message)
          // This is the only branch that reaches sieauToTorlelorStatController, and its key
          // constant comes from UserRouting rather than ApplicationStatisticRouting. Changing that
          // constant's value therefore changes this dispatch even though the topic name stays the
          // same.
          case UserRouting.USER_STAT_TORLELOR => sieauToTorlelorStatController.addStats(message)
          // This catch-all must stay last, since it matches every non-null string. For an unknown
          // key such as "foo", it logs "Bad routing key (mainController) : foo". No handler runs
          // and no exception is thrown, so the message has no further effect here.
          case key: String => logUtil.error("Bad routing key (mainController) : " + key)
        }
      }
    )
  }

}
