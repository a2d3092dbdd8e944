/*
 * Holds a parent-to-child station link record with Play JSON readers and writers derived by
 * macros.
 */
package domain.input

import play.api.libs.json.Json.{reads, writes}
import play.api.libs.json.{Reads, Writes}

/**
 * All fields are optional, so a missing or null key reads as None.
 */
case class LinkStation(
                        parentStationCode: Option[String],
                        parentStationType: Option[Int],
                        childrenStationCode: Option[String],
                        childrenStationType: Option[Int],
                        childrenStationId: Option[String],
                        linkType: Option[String],
                        error: Option[Int])
object LinkStation{
  /**
   * The macro writer leaves out fields that are None rather than writing null.
   */
  implicit val linkStationWrites: Writes[LinkStation] = writes[LinkStation]
  implicit val linkStationReads: Reads[LinkStation] = reads[LinkStation]
}
