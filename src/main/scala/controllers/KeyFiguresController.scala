/*
 * Answers two key-figure requests with JSON arrays of KeyFigure. One array holds a global user
 * count from KeyFigureDao, and the other holds per-user login figures from UserStatisticDao. Both
 * handlers return serialized strings, and only getUserKeyFigures reads its message.
 */
package controllers

import javax.inject.Inject

import dao.itf.KeyFigureDao
import fr.aquasys.daeau.user.itf.UserStatisticDao
import fr.aquasys.daeau.user.model.UserStatistic
import fr.aquasys.rabbitmq.api.application.constants.StatisticEventTypeConstants
import fr.aquasys.rabbitmq.util.LogUtil
import model.KeyFigure
import org.joda.time.format.DateTimeFormat
import play.api.libs.json.{JsValue, Json}

class KeyFiguresController @Inject()(implicit keyFigureDao: KeyFigureDao,
                                     userStatisticDao: UserStatisticDao,
                                     logUtil: LogUtil) {

  /**
   * Day-first, 24-hour, minute precision, so seconds are dropped from the last connection time.
   */
  private val dateFormatter = DateTimeFormat.forPattern("dd/MM/yyyy HH:mm")

  /**
   * Ignores all four arguments and returns a one-element array labelled users.
   */
  def getKeyFigures(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    val userCount = keyFigureDao.getCount()
    val keyFigureCampaign = new KeyFigure(userCount.toString, "users")

    val result = List(keyFigureCampaign)
    Json.toJson(result).toString
  }

  def getUserKeyFigures(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    // the message carries the login of the user
    message.validate(UserStatistic.read).fold(
      error => {
        logUtil.error(error.toString)
        // Invalid input yields an error object rather than an array, so callers get two possible
        // shapes.
        Json.obj("error" -> 500).toString
      },
      input => {

        val userStatistic = userStatisticDao.getLastConnection(input)
        // Empty string when the user has no recorded connection.
        val lastConnectionDate = {
          if (userStatistic.isDefined) {
            dateFormatter.print(userStatistic.get.statisticDate)
          } else ""
        }

        // Only LOGIN events are counted, as the length of the returned list.
        val nbAccess = KeyFigure(userStatisticDao.getListOfStatistics(input, StatisticEventTypeConstants.LOGIN).length.toString, "nbAccess")
        val lastConnection = KeyFigure(lastConnectionDate, "lastConnection")
        // The order is fixed: nbAccess first, then lastConnection.
        val result = nbAccess :: lastConnection :: Nil
        Json.toJson(result).toString
      })
  }
}
