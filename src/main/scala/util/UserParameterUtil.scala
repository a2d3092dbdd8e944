package util

import constants.UserStationConstant._
import model.UserParameter

/**
  * Default values of the parameters the code names (null where the code names no value).
  */
object UserParameterUtil {
  private val defaults: Seq[(String, String)] = Seq(
    DEFAULT_MAP_X_COORDINATE -> null,
    DEFAULT_MAP_Y_COORDINATE -> null,
    DEFAULT_MAP_ZOOM -> null,
    "passwordPolicy" -> null,
    "dontSendMailOnCreateUser" -> "NON",
    "supportMailAddress" -> "support@mail.example")

  def getParams(): Seq[UserParameter] = defaults.map { case (name, value) => UserParameter.toUserParameter(name, value) }

  /**
    * @return the default value of the parameter; null when it has none
    */
  def getParamValue(parameter: String): String = defaults.find(_._1 == parameter).map(_._2).orNull
}
