// Stand-in for the platform's outside library (fr.aquasys.constants), which cannot be had here.
package fr.aquasys.constants

object StationTypeConstants {
  val FORBIDEN: String = "FORBIDEN"
  val ALL: String = "ALL"
}
