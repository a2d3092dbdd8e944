// Stand-in for the platform's outside library (fr.aquasys.daeau.user), which cannot be had here:
// the inputs of the user requests.
package fr.aquasys.daeau.user.model.input

import fr.aquasys.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._

/** A user's new state; the contact fields go to its contact. */
case class UserInput(login: String, contactName: String, contactCode: Option[Double] = None,
                     contactTel: Option[String] = None, contactMobile: Option[String] = None, contactEmail: Option[String] = None,
                     isAdmin: Option[String] = None, metadata: Option[String] = None, labo: Option[String] = None,
                     consultant: Option[String] = None, piezoFilter: Option[String] = None, qualitoFilter: Option[String] = None,
                     pluvioFilter: Option[String] = None, hydroFilter: Option[String] = None, contributorCode: Option[Double] = None,
                     startDate: Option[DateTime] = None, endDate: Option[DateTime] = None, isApplicative: Option[Boolean] = None,
                     updateDate: Option[DateTime] = None, updateLogin: Option[String] = None)

object UserInput {
  implicit val reads: Reads[UserInput] = Json.reads[UserInput]

  /** (login of the updater, user) from {"updateLogin": ..., "data": {...}}. */
  val userUpdateRead: Reads[(String, UserInput)] =
    ((JsPath \ "updateLogin").read[String] and (JsPath \ "data").read[UserInput]).tupled
}

/** password is Base64 text. */
case class PasswordInput(login: String, password: String, loginMaj: Option[String] = None)

object PasswordInput {
  implicit val passwordRead: Reads[PasswordInput] = Json.reads[PasswordInput]
}

/**
  * A parameter of a filter request: the request names it {name} (Anorm's placeholder) and it is bound as a
  * JDBC parameter; a JSON number binds as numeric, a boolean as boolean, an array as a list (for IN ({name})),
  * null as null, anything else as text.
  */
case class FilterParameter(name: String, value: JsValue)

object FilterParameter {
  implicit val format: Format[FilterParameter] = Json.format[FilterParameter]
}

/** A filter of a module: a SELECT (filterSelection) with its default parameters, and the users granted. */
case class UserFilterInput(module: String, codeList: Option[Int] = None, name: String, login: Option[String] = None,
                           filterSelection: Option[String] = None, link_parameters: Option[Seq[FilterParameter]] = None,
                           link_users: Option[Seq[String]] = None)

object UserFilterInput {
  implicit val userFilterInputRead: Reads[UserFilterInput] = Json.reads[UserFilterInput]

  /** (module, code) of the filter to delete. */
  val userFilterDeleteRead: Reads[(String, String)] =
    ((JsPath \ "module").read[String] and (JsPath \ "code").read[String]).tupled
}

/** A LOGIN, LOGOUT or CGU event (or another statistic) sent by an application. */
case class StatisticInput(login: String, eventType: String, module: String, value: Option[String])

object StatisticInput {
  implicit val telecomFormat: Format[StatisticInput] = Json.format[StatisticInput]
}
