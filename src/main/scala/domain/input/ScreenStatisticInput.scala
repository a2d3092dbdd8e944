package domain.input

import play.api.libs.json.Format
import ai.x.play.json.Jsonx
import ai.x.play.json.Encoders.encoder

case class ScreenStatisticInput(login: String, codeecran: String, module: String, url: String)

object ScreenStatisticInput {
  /**
   * JSON keys match the field names exactly, e.g. "codeecran".
   */
  implicit val format: Format[ScreenStatisticInput] = Jsonx.formatCaseClass[ScreenStatisticInput]
}
