/*
 * Models a dated link between a piezometer id and a network id, with play-json conversion for it.
 */
package domain.input

import fr.aquasys.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._

case class PiezometerNetworkLink (idPiezometer: Int, idNetwork: Int, startDate: Option[DateTime] = None, endDate: Option[DateTime] = None)

object PiezometerNetworkLink {
  /**
   * Derived writes use the field names as JSON keys and leave out a date that is None.
   */
  implicit val piezometerNetworkLinkInputWrites: Writes[PiezometerNetworkLink] = Json.writes[PiezometerNetworkLink]
  /**
   * Derived reads give None for a date key that is missing or null.
   */
  implicit val piezometerNetworkLinkInputReads: Reads[PiezometerNetworkLink] = Json.reads[PiezometerNetworkLink]
}
