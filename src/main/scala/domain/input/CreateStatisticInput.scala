/*
 * Holds the fields needed to record one statistic event, read from and written to JSON through a
 * compile-time-derived format.
 */
package domain.input

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import play.api.libs.json.Format

case class CreateStatisticInput(
    login: String,
    eventType: String,
    module: String,
    value: Option[String],
    platform: String
)

object CreateStatisticInput {
  /**
   * Jsonx derives the format, and the Option field lets JSON input omit value.
   */
  implicit val format: Format[CreateStatisticInput] = Jsonx.formatCaseClass[CreateStatisticInput]
}
