/*
 * String codes used across the program: station categories, station types, an access pair, and the
 * setting keys for a default map position and zoom.
 */
package constants

object UserStationConstant {
  val SINGLE: String = "SINGLE"
  val PIEZO_NETWORK: String = "PIEZO_NETWORK"
  val QUALITO_NETWORK: String = "QUALITO_NETWORK"
  val INSTALLATION: String = "INSTALLATION"
  val PRODUCTION: String = "PRODUCTION"
  val DISTRIBUTION: String = "DISTRIBUTION"
  val RESOURCE: String = "RESOURCE"

  /**
   * Installation, distribution, production and resource types have the same strings as the
   * category constants above, so a comparison cannot tell the two groups apart.
   */
  val TYPE_STATION_PIEZO: String = "PIEZO"
  val TYPE_STATION_QUALITO: String = "QUALITO"
  val TYPE_STATION_PLUVIO: String = "PLUVIO"
  val TYPE_STATION_HYDRO: String = "HYDRO"
  val TYPE_STATION_INSTALLATION: String = "INSTALLATION"
  val TYPE_STATION_DISTRIBUTION: String = "DISTRIBUTION"
  val TYPE_STATION_PRODUCTION: String = "PRODUCTION"
  val TYPE_STATION_RESOURCE: String = "RESOURCE"
  val TYPE_STATION_CATCHMENT: String = "CATCHMENT"

  val FORBIDEN: String = "FORBIDEN"
  val ALL: String = "ALL"

  /**
   * These three hold key names, not coordinates or a zoom level.
   */
  val DEFAULT_MAP_X_COORDINATE: String = "defaultMapXCoordinate"
  val DEFAULT_MAP_Y_COORDINATE: String = "defaultMapYCoordinate"
  val DEFAULT_MAP_ZOOM: String = "defaultMapZoom"

}
