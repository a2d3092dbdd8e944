/*
 * Models a per-user named setting with an optional value and update time, and converts it to and
 * from database rows and JSON. The Anorm parser builds instances from rows, and the Writes and
 * Format render them as JSON. Several Reads pull tuples such as login and parameter, or login and
 * a list of parameters, out of request bodies.
 */
package model

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import anorm.SqlParser.get
import anorm.~
import fr.aquasys.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._

case class UserParameter(var login: String,  var parameter: String, var value: Option[String] = None, var updateDate: Option[DateTime] = None)

object UserParameter {

  /**
    * @param parameter Name of the parameter
    * @param value Value of the user for the parameter
    * @return a UserParameter
    */
  def toUserParameter(parameter: String, value: String): UserParameter = {
    // Login is left empty; because the fields are vars, a caller can set it afterwards.
    UserParameter("", parameter, Option(value))
  }

  /**
    * Anorm parser
    */
  implicit val parser = {
      // The column names differ from the field names: parametre maps to parameter, valeur to value
      // and datemaj to updateDate.
      get[String]("login") ~
      get[String]("parametre") ~
      get[Option[String]]("valeur") ~
      get[Option[DateTime]]("datemaj") map {

      case login ~ parameter ~ value ~ updateDate =>
        UserParameter(login, parameter, value, updateDate)
    }
  }

  implicit val userParameterJson: Writes[UserParameter] = Json.writes[UserParameter]
  /**
   * The value is read as a required String, so JSON without a value fails here, even though the
   * case class field is optional.
   */
  implicit val userReads = (
    (JsPath \ "login").read[String] and
    (JsPath \ "parameter").read[String] and
    (JsPath \ "value").read[String]
  ).tupled

  val userParamReads = (
    (JsPath \ "login").read[String] and
      (JsPath \ "parameter").read[String]
    ).tupled

  val userParameterReads: Reads[String] = {
    (JsPath \ "login").read[String]
  }

  /**
   * Pairs the login with a second name taken from the user key.
   */
  val userLoginReads = (
    (JsPath \ "login").read[String] and
      (JsPath \ "user").read[String]
    ).tupled

  /**
    * Json transformer
    */
  implicit val userParameterFormat: Format[UserParameter] = Jsonx.formatCaseClass[UserParameter]

  /**
    * Reads of user parameters
    */
  val userParametersReads = (
    (JsPath \ "login").read[String] and
    (JsPath \ "data").read[Seq[UserParameter]]
  ).tupled
}
