// Stand-in for the platform's outside library (fr.aquasys.utils), which cannot be had here.
package fr.aquasys.utils

import fr.aquasys.constants.StationTypeConstants.{ALL, FORBIDEN}
import play.api.libs.json.{JsPath, Reads}

object CommonReadUtil {
  /** Reads {"id": 3}. */
  implicit val idReads: Reads[Int] = (JsPath \ "id").read[Int](Reads.IntReads)
  /** Reads {"login": "bob"}. */
  implicit val loginReads: Reads[String] = (JsPath \ "login").read[String](Reads.StringReads)

  /** FORBIDEN when the list is empty or holds FORBIDEN, ALL when it holds ALL, else the station codes joined by ",". */
  def getAllowedStations(stations: Seq[String]): String =
    if (stations.isEmpty || stations.contains(FORBIDEN)) FORBIDEN
    else if (stations.contains(ALL)) ALL
    else stations.mkString(",")
}
