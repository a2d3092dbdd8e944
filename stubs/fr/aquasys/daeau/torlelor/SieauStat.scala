// Stand-in for the platform's outside library (fr.aquasys.daeau.torlelor), which cannot be had here.
package fr.aquasys.daeau.torlelor

import fr.aquasys.utils.DateTimeFormatUtil.datetimeFormat
import org.joda.time.DateTime
import play.api.libs.json.{Json, Reads}

/** A usage event for the licence portal, e.g. {"action": "login", "date": 1500000000000, "user": "bob"}. */
case class SieauStat(action: String, date: DateTime, user: Option[String])

object SieauStat {
  implicit val reads: Reads[SieauStat] = Json.reads[SieauStat]
}
