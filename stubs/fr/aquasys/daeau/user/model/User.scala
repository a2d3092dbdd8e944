// Stand-in for the platform's outside library (fr.aquasys.daeau.user), which cannot be had here:
// the user read from the table utilisateurs (with the town code of its contact).
package fr.aquasys.daeau.user.model

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import anorm.SqlParser.get
import anorm.{RowParser, ~}
import fr.aquasys.daeau.user.model.input.UserInput
import fr.aquasys.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.json._

case class User(login: String, isAdmin: Option[String] = None, contributorCode: Option[Double] = None,
                metadata: Option[String] = None, piezoFilter: Option[String] = None, qualitoFilter: Option[String] = None,
                pluvioFilter: Option[String] = None, hydroFilter: Option[String] = None, contactCode: Option[Double] = None,
                labo: Option[String] = None, startDate: Option[DateTime] = None, endDate: Option[DateTime] = None,
                updateDate: Option[DateTime] = None, loginMaj: Option[String] = None, resetPassword: Option[String] = None,
                consultant: Option[String] = None, connexionAttempts: Option[Int] = None, isApplicative: Option[Boolean] = None,
                townCode: Option[String] = None, token: Option[String] = None, status: Option[Int] = None,
                password: Option[String] = None, uuid: Option[String] = None, deleteDate: Option[DateTime] = None) {
  def toLight: UserLight = UserLight(login, contactCode, isAdmin, metadata, labo, consultant, isApplicative)
}

/** The short form of a user, listed by USER_LIGHT_ALL_READ. */
case class UserLight(login: String, contactCode: Option[Double], isAdmin: Option[String], metadata: Option[String],
                     labo: Option[String], consultant: Option[String], isApplicative: Option[Boolean])

object UserLight {
  implicit val writes: Writes[UserLight] = Json.writes[UserLight]
}

object User {
  /** Columns of utilisateurs, plus codecommune of contacts (None when not selected). */
  val parser: RowParser[User] =
    get[String]("login") ~ get[Option[String]]("isadmin") ~ get[Option[Double]]("codeproducteur") ~
      get[Option[String]]("metadata") ~ get[Option[String]]("filtrepiezo") ~ get[Option[String]]("filtrequalito") ~
      get[Option[String]]("filtrepluvio") ~ get[Option[String]]("filtrehydro") ~ get[Option[Double]]("codecontact") ~
      get[Option[String]]("labo") ~ get[Option[DateTime]]("datedebut") ~ get[Option[DateTime]]("datefin") ~
      get[Option[DateTime]]("datemaj") ~ get[Option[String]]("loginmaj") ~ get[Option[String]]("resetpassword") ~
      get[Option[String]]("consultant") ~ get[Option[Int]]("tentativesconnexion") ~ get[Option[Boolean]]("applicatif") ~
      get[Option[String]]("codecommune").? ~ get[Option[String]]("token") ~ get[Option[Int]]("statut") ~
      get[Option[String]]("passwordhash") ~ get[Option[String]]("uuid") ~ get[Option[DateTime]]("datesuppression") map {
      case a ~ b ~ c ~ d ~ e ~ f ~ g ~ h ~ i ~ j ~ k ~ l ~ m ~ n ~ o ~ p ~ q ~ r ~ s ~ t ~ u ~ v ~ w ~ x =>
        User(a, b, c, d, e, f, g, h, i, j, k, l, m, n, o, p, q, r, s.flatten, t, u, v, w, x)
    }

  /** Every field, but the password hash, which never leaves the service. */
  implicit val writes: Writes[User] = {
    val format = Jsonx.formatCaseClass[User]
    Writes(u => format.writes(u).as[JsObject] - "password")
  }

  def toUser(input: UserInput): User =
    User(input.login, input.isAdmin, input.contributorCode, input.metadata, input.piezoFilter, input.qualitoFilter,
      input.pluvioFilter, input.hydroFilter, input.contactCode, input.labo, input.startDate, input.endDate,
      input.updateDate, input.updateLogin, consultant = input.consultant, isApplicative = input.isApplicative)
}
