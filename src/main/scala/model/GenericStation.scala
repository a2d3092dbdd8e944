/*
 * Station record holding an integer id and a text code, convertible to and from Play JSON.
 */
package model
import play.api.libs.json.Format
import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx

case class GenericStation(val id: Int, val code: String)
object GenericStation {
  /**
   * Implicit, so Play JSON picks it up when reading or writing stations.
   */
  implicit val genericStationFormat: Format[GenericStation] = Jsonx.formatCaseClass[GenericStation]
}
