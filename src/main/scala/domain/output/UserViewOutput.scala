package domain.output

import play.api.libs.json.{Json, Writes}

/**
  * A default panel of the user views.
  */
case class UserViewOutput(panel: String, visible: Boolean)

object UserViewOutput {
  implicit val userViewOutputWrites: Writes[UserViewOutput] = Json.writes[UserViewOutput]
}
