/*
 * Reads and writes user-creation data as JSON, and reads request envelopes that pair it with an
 * updater login, an optional mail-suppression flag or a login to duplicate.
 */
package domain

import play.api.libs.functional.syntax._
import play.api.libs.json.{Reads, _}

case class UserCreateInput(login: String,
                           email: String,
                           name: String,
                           isApplicative: Option[Boolean] = Some(false))

object UserCreateInput {
  implicit val reads = Json.reads[UserCreateInput]

  implicit val userCreateInputWrites: Writes[UserCreateInput] = Json.writes[UserCreateInput]

  /**
   * Both updateLogin and data are required, and a missing key fails the whole read.
   */
  val userCreateReads: Reads[(String, UserCreateInput)] = (
    (JsPath \ "updateLogin").read[String] and
      (JsPath \ "data").read[UserCreateInput]
    ).tupled

  /**
   * dontSendMail may be absent or null, and either reads as None.
   */
  val userCreateReadsMailOption: Reads[(String, UserCreateInput, Option[Boolean])] = (
    (JsPath \ "updateLogin").read[String] and
      (JsPath \ "data").read[UserCreateInput] and
      (JsPath \ "dontSendMail").readNullable[Boolean]
    ).tupled

  /**
   * Tuple order follows the keys user, duplicateUser, loginToDuplicate, dontSendMail.
   */
  val userDuplicateReads: Reads[(String, UserCreateInput, String, Option[Boolean])] = (
    (JsPath \ "user").read[String] and
      (JsPath \ "duplicateUser").read[UserCreateInput] and
      (JsPath \ "loginToDuplicate").read[String] and
      (JsPath \ "dontSendMail").readNullable[Boolean]
    ).tupled
}
