/*
 * Play JSON readers and writers for a user creation payload, plus a reader that unwraps that
 * payload from an envelope naming the updating login.
 */
package domain.input

import play.api.libs.functional.syntax._
import play.api.libs.json._

case class UserAquadbCreateInput(
  login: String, passwd: String, name: String, tel: Option[String])

object UserAquadbCreateInput {
  implicit val reads = Json.reads[UserAquadbCreateInput]
  implicit val userAquadbCreateInputWrites: Writes[UserAquadbCreateInput] = Json.writes[UserAquadbCreateInput]
  /**
   * Needs both keys, and fails otherwise; for example {"updateLogin":"a","data":{...}} yields
   * ("a", input), and "tel" inside data may be omitted.
   */
  val userCreateReads: Reads[(String, UserAquadbCreateInput)] = (
    (JsPath \ "updateLogin").read[String] and
    (JsPath \ "data").read[UserAquadbCreateInput]
  ).tupled
}
