/*
 * Defines the JSON form of one panel-view setting, with Play JSON codecs for a bare object, one
 * wrapped under "userView", or a "data" list with or without a top-level "login"; the wrapped
 * readers depend on the implicit macro Reads.
 */
package domain.input

import play.api.libs.json._
import play.api.libs.functional.syntax._

/**
 * Json.reads treats missing or null Option fields as None, but fails if "panel" or "visible" is
 * absent.
 */
case class UserViewInput (
                           login: Option[String],
                           module: Option[String],
                           panel: String,
                           visible: Boolean,
                           order: Option[Int],
                           displayMode: Option[Int]
                         )

object UserViewInput {

  implicit val userViewInputWrites: Writes[UserViewInput] = Json.writes[UserViewInput]

  implicit val userViewInputReads: Reads[UserViewInput] = Json.reads[UserViewInput]

  /**
   * It is not implicit, so it must be passed explicitly; {"userView":{"panel":"p","visible":true}}
   * reads with login None.
   */
  val userViewInputRead: Reads[UserViewInput] = (JsPath \ "userView").read[UserViewInput]

  /**
   * The top-level "login" is required and is separate from each entry's own optional login.
   */
  val listUserViewInputRead: Reads[(String, Seq[UserViewInput])] = (
    (JsPath \ "login").read[String] and
      (JsPath \ "data").read[Seq[UserViewInput]]
    ).tupled

  val listViewInputRead: Reads[Seq[UserViewInput]] = (JsPath \ "data").read[Seq[UserViewInput]]
}
