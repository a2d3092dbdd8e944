/*
 * Holds a contact update with Play JSON codecs, where id and name are required and the other
 * fields are optional.
 */
package domain.input

import play.api.libs.json.{Json, Reads, Writes}

case class ContactUpdateInput(
  id: Int,
  name: String,
  email: Option[String],
  phoneTel: Option[String],
  mobile: Option[String]
)
object ContactUpdateInput {
  /**
   * Macro-derived; the writer leaves out fields that are None, and the reader treats a missing or
   * null optional field as None.
   */
  implicit val contactUpdateInputWrites: Writes[ContactUpdateInput] = Json.writes[ContactUpdateInput]
  implicit val contactUpdateInputReads: Reads[ContactUpdateInput]   = Json.reads[ContactUpdateInput]
}
