// Stand-in for the platform's outside library (fr.aquasys.daeau.user), which cannot be had here:
// a new message of the thread of the user login.
package fr.aquasys.daeau.user.model.chat.input

import play.api.libs.functional.syntax._
import play.api.libs.json._

case class UserMessageInput(login: String, message: String, idCms: Option[Int] = None)

object UserMessageInput {
  implicit val reads: Reads[UserMessageInput] = Json.reads[UserMessageInput]

  /** (login of the writer, message) from {"login": ..., "data": {...}}. */
  val readUserAndMessage: Reads[(String, UserMessageInput)] =
    ((JsPath \ "login").read[String] and (JsPath \ "data").read[UserMessageInput]).tupled
}
