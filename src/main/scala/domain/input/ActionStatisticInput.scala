/*
 * Holds one recorded user action and can be converted to and from JSON.
 */
package domain.input

import play.api.libs.json.Format
import ai.x.play.json.Jsonx
import ai.x.play.json.Encoders.encoder

case class ActionStatisticInput(login: String, codeaction: String, module: String, url: String)

object ActionStatisticInput {
  /**
   * Jsonx derives both reading and writing, using the four field names as JSON keys.
   */
  implicit val format: Format[ActionStatisticInput] = Jsonx.formatCaseClass[ActionStatisticInput]
}
