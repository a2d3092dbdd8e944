// Stand-in for the platform's outside library (fr.aquasys.daeau.user), which cannot be had here:
// a stored filter (table filtres) with its SELECT and default parameters.
package fr.aquasys.daeau.user.domain

import anorm.SqlParser.get
import anorm.{RowParser, ~}
import fr.aquasys.daeau.user.model.input.FilterParameter
import play.api.libs.json._

case class UserFilterWithLinks(module: String, codeList: Int, name: Option[String] = None, login: Option[String] = None,
                               filterSelection: Option[String] = None, link_parameters: Option[Seq[FilterParameter]] = None)

object UserFilterWithLinks {
  /** parametres holds the JSON array of the parameters; a stored filter always has a list (maybe empty). */
  val parser: RowParser[UserFilterWithLinks] =
    get[String]("module") ~ get[Int]("codeliste") ~ get[Option[String]]("nom") ~ get[Option[String]]("login") ~
      get[Option[String]]("selection") ~ get[Option[String]]("parametres") map {
      case m ~ c ~ n ~ l ~ s ~ p => UserFilterWithLinks(m, c, n, l, s, Some(p.fold(Seq.empty[FilterParameter])(Json.parse(_).as[Seq[FilterParameter]])))
    }

  implicit val writes: Writes[UserFilterWithLinks] = Json.writes[UserFilterWithLinks]
}
