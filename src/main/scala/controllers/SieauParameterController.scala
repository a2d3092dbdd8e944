package controllers

import javax.inject.Inject

import domain.SieauParameterInput
import fr.aquasys.daeau.administration.itf.SieauParametersDao
import fr.aquasys.daeau.administration.model.SieauParameters
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json.{JsError, JsValue, Json}
import util.UserParameterUtil

/**
  * Controller used to get sieau parameter information
  * */
class SieauParameterController @Inject()(implicit sieauParametersDao: SieauParametersDao, logUtil: LogUtil){

  /**
    * @return the desired sieau parameter information from database, inserted first if it was missing
    * */
  def getSieauParameter(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[SieauParameterInput].fold(
      error => {
        logUtil.error(s"Can't sieau parameter input:\n${JsError.toJson(error).toString()}")
        Json.obj("error" -> 400).toString()
      },
      read => {
        val parameter: SieauParameters = sieauParametersDao.get(read.parameter, read.module).getOrElse {
          val p: SieauParameters = SieauParameters(read.module, read.parameter, Option(UserParameterUtil.getParamValue(read.parameter)))
          sieauParametersDao.insert(p)
          p
        }
        Json.toJson(parameter).toString()
      }
    )

  }

  /**
    * @return all sieau param from database
    * */
  def getAllSieauParameters(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    Json.toJson(sieauParametersDao.getAll()).toString()
  }

  /**
    * Update a sieau parameter
    * @return number of updated lines from database
    * */
  def updateSieauParameter(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[SieauParameters].fold(
      error => {
        logUtil.error(s"Can't parse sieau parameter:\n${JsError.toJson(error).toString()}")
        Json.obj("error" -> 400).toString()
      },
      sieauParameters => Json.obj("update" -> sieauParametersDao.update(sieauParameters)).toString()
    )
  }

  /**
    * Update all sieau parameters
    * @return number of updated lines from database
    * */
  def updateSieauParameters(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[Seq[SieauParameters]].fold(
      error => {
        logUtil.error(s"Can't parse sieau parameters:\n${JsError.toJson(error).toString()}")
        Json.obj("error" -> 400).toString()
      },
      sieauParameters => Json.obj("update" -> sieauParametersDao.updateMultipleParameters(sieauParameters)).toString()
    )
  }
}
