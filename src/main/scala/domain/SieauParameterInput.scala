/*
 * Decodes a JSON object with string fields module and parameter.
 */
package domain

import play.api.libs.json.Json

case class SieauParameterInput(
  module: String,
  parameter: String
)

object SieauParameterInput {
  implicit val reads = Json.reads[SieauParameterInput]
}
