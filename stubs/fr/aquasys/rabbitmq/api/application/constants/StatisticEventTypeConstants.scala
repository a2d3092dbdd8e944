// Stand-in for the platform's outside messaging library (fr.aquasys.rabbitmq), which cannot be had here.
package fr.aquasys.rabbitmq.api.application.constants

/** Statistic event types (matched as patterns). */
object StatisticEventTypeConstants {
  val LOGIN = "LOGIN"
  val LOGOUT = "LOGOUT"
  val CGU = "CGU"
  val USAGE = "USAGE"
  val STATION = "STATION"
  val DOCUMENT = "DOCUMENT"
  val CMS = "CMS"
  val CARTO = "CARTO"
}
