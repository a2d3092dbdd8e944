// Stand-in for the platform's outside library (fr.aquasys.utils), which cannot be had here.
package fr.aquasys.utils

import play.api.libs.json.{Json, Writes}

object StringUtil {
  /** The JSON text of x. */
  def stringify[T](x: T)(implicit w: Writes[T]): String = Json.stringify(Json.toJson(x))
}
