/*
 * Models a link between a qualitometer and a network with an optional date range, and derives its
 * Play JSON reads and writes.
 */
package domain.input

import fr.aquasys.utils.DateTimeFormatUtil
import org.joda.time.DateTime
import play.api.libs.json.{Json, Reads, Writes}

/**
  * QualitometerNetworkLink form
  */

case class QualitometerNetworkLink (idQualito: Double,
                                    idNetwork: Double,
                                    startDate: Option[DateTime] = None,
                                    endDate: Option[DateTime] = None)

object QualitometerNetworkLink {
  implicit val qualitometerNetworkLinkInputWrites: Writes[QualitometerNetworkLink] = {
    import DateTimeFormatUtil.datetimeFormat
    // Dates use the imported datetimeFormat, scoped to this block; a None date is left out of the
    // written object.
    Json.writes[QualitometerNetworkLink]
  }

  implicit val qualitometerNetworkLinkInputReads: Reads[QualitometerNetworkLink] = {
    import DateTimeFormatUtil.datetimeFormat
    // Missing or null dates read as None.
    Json.reads[QualitometerNetworkLink]
  }
}
