/*
 * Pairs an integer count with a text label, read from SQL rows through Anorm and converted to and
 * from JSON.
 */
package model

import anorm.{RowParser, ~}
import anorm.SqlParser.get
import play.api.libs.json.Json

case class CompteurTyp (nb: Int, typ: String)

object CompteurTyp {
  implicit val format = Json.format[CompteurTyp]
  implicit val parser: RowParser[CompteurTyp] = {
    // A row needs an integer column nb and a text column typ, or parsing fails.
    get[Int]("nb") ~
      get[String]("typ")  map {
      case nb ~ typ =>
        CompteurTyp(nb, typ)
    }
  }
}
