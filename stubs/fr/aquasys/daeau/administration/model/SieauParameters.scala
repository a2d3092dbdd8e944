// Stand-in for the platform's outside library (fr.aquasys.daeau.administration), which cannot be had here.
package fr.aquasys.daeau.administration.model

import anorm.SqlParser.get
import anorm.{RowParser, ~}
import play.api.libs.json.{Format, Json}

/** An application parameter: row (module, parametre, valeur) of parametres_application. */
case class SieauParameters(module: String, parameter: String, value: Option[String])

object SieauParameters {
  implicit val format: Format[SieauParameters] = Json.format[SieauParameters]

  val parser: RowParser[SieauParameters] =
    get[String]("module") ~ get[String]("parametre") ~ get[Option[String]]("valeur") map {
      case m ~ p ~ v => SieauParameters(m, p, v)
    }
}
