/*
 * JSON readers that take a login, alone or paired with a user.
 */
package domain

import play.api.libs.json._
import play.api.libs.functional.syntax._

case class UserReadInput(login:String)

object UserReadInput {
  val loginValidator: Reads[String] =
    (JsPath \ "login").read[String]

  /**
   * Fails unless both keys hold strings, and yields (login, user) in that order.
   */
  val loginUserValidator: Reads[(String, String)] =
    ((JsPath \ "login").read[String] and (JsPath \ "user").read[String]).tupled
}
