// Stand-in for the platform's outside library (fr.aquasys.daeau.station), which cannot be had here.
package fr.aquasys.daeau.station.domain

import play.api.libs.json.{Json, Writes}

/** The stations a user may see, per station type: codes, or ["ALL"], or ["FORBIDEN"]. */
case class StationRights(piezometers: Seq[String], pluviometers: Seq[String], qualitometers: Seq[String],
                         hydrometricStations: Seq[String], productionUnits: Seq[String], distributionUnits: Seq[String],
                         installations: Seq[String], resources: Seq[String])

object StationRights {
  implicit val writes: Writes[StationRights] = Json.writes[StationRights]
}
