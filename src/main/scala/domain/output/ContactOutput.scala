package domain.output

import play.api.libs.json.{Json, Writes}

/**
  * A new contact for the referential service.
  */
case class ContactOutput(name: String, email: String)

object ContactOutput {
  implicit val contactOutputWrites: Writes[ContactOutput] = Json.writes[ContactOutput]
}
