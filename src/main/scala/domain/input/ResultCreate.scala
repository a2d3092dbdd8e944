/*
 * Holds optional insert, update and delete counts plus an id, with Play JSON converters.
 */
package domain.input

import play.api.libs.json.{Json, Reads, Writes}

case class ResultCreate(insert: Option[Int],
                        update: Option[Int],
                        delete: Option[Int],
                        id: Option[Int])

object ResultCreate {
  /**
   * Derived formats leave out None fields when writing and read missing or null fields as None.
   */
  implicit val resultWrites: Writes[ResultCreate] = Json.writes[ResultCreate]
  implicit val resultReads: Reads[ResultCreate] = Json.reads[ResultCreate]
}
