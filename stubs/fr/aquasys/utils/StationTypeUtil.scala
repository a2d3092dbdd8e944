// Stand-in for the platform's outside library (fr.aquasys.utils), which cannot be had here.
package fr.aquasys.utils

object StationTypeUtil extends Enumeration {
  val PIEZOMETRY, QUALITY, HYDROMETRY, PLUVIOMETRY, INSTALLATION, PRODUCTION, DISTRIBUTION, RESOURCE, UNKNOWN = Value

  /** The station type named s (any case): a value name above, or the short forms piezo, qualito, hydro, pluvio. */
  def StationType(s: String): Value = String.valueOf(s).toUpperCase match {
    case "PIEZO" => PIEZOMETRY
    case "QUALITO" => QUALITY
    case "HYDRO" => HYDROMETRY
    case "PLUVIO" => PLUVIOMETRY
    case n => values.find(_.toString == n).getOrElse(UNKNOWN)
  }
}
