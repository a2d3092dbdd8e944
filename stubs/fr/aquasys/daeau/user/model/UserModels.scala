// Stand-in for the platform's outside library (fr.aquasys.daeau.user), which cannot be had here:
// the user's habilitations, stations, statistics, bookmarks, and the readers of filter requests.
package fr.aquasys.daeau.user.model

import anorm.SqlParser.get
import anorm.{RowParser, ~}
import fr.aquasys.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._

/** A right of a user (row of utilisateurs_habilitations): a module name, a feature code or an applicative login. */
case class UserHabilitation(login: String, habilitation: String)

object UserHabilitation {
  val parser: RowParser[UserHabilitation] =
    get[String]("login") ~ get[String]("habilitation") map { case l ~ h => UserHabilitation(l, h) }

  implicit val format: Format[UserHabilitation] = Json.format[UserHabilitation]

  val userLoginReads: Reads[String] = (JsPath \ "login").read[String]

  val userHabilitationsReads: Reads[(String, Seq[String])] =
    ((JsPath \ "login").read[String] and (JsPath \ "habilitations").read[Seq[String]]).tupled

  /** One right per distinct habilitation code. */
  def toUserHabilitation(login: String, habs: Seq[Habilitation]): Seq[UserHabilitation] =
    habs.map(h => UserHabilitation(login, h.code)).distinct
}

case class Habilitation(module: String, code: String, label: String)

object Habilitation {
  implicit val writes: Writes[Habilitation] = Json.writes[Habilitation]
}

/** A station chosen for a user; mode is how it was selected (SINGLE, PIEZO_NETWORK...). */
case class UserStation(login: String, stationType: String, stationCode: String, mode: Option[String])

object UserStation {
  val parser: RowParser[UserStation] =
    get[String]("login") ~ get[String]("typestation") ~ get[String]("codestation") ~ get[Option[String]]("modeselection") map {
      case l ~ t ~ c ~ m => UserStation(l, t, c, m)
    }

  implicit val format: Format[UserStation] = Json.format[UserStation]

  val userLoginReads: Reads[String] = (JsPath \ "login").read[String]

  val userStationsReads: Reads[(String, Seq[UserStation])] =
    ((JsPath \ "login").read[String] and (JsPath \ "stations").read[Seq[UserStation]]).tupled
}

/** A LOGIN, LOGOUT or CGU event of a user (row of statistiques_utilisateurs). */
case class UserStatistic(id: Int, login: String, statisticDate: DateTime, eventType: String, module: String, value: Option[String])

object UserStatistic {
  val parser: RowParser[UserStatistic] =
    get[Int]("id") ~ get[String]("login") ~ get[DateTime]("datestat") ~ get[String]("evenement") ~ get[String]("module") ~
      get[Option[String]]("valeur") map { case i ~ l ~ d ~ e ~ m ~ v => UserStatistic(i, l, d, e, m, v) }

  implicit val writes: Writes[UserStatistic] = Json.writes[UserStatistic]

  val read: Reads[String] = (JsPath \ "login").read[String]
}

/** A station kept as a favourite by a user. */
case class UserBookmark(login: String, identifiant: String, stationType: String)

object UserBookmark {
  val parser: RowParser[UserBookmark] =
    get[String]("login") ~ get[String]("identifiant") ~ get[String]("typestation") map { case l ~ i ~ t => UserBookmark(l, i, t) }

  implicit val format: Format[UserBookmark] = Json.format[UserBookmark]

  val userBookmarkReads: Reads[String] = (JsPath \ "login").read[String]
}

object UserFilter {
  /** (module, code) of a filter. */
  val userFilterReads: Reads[(String, String)] =
    ((JsPath \ "module").read[String] and (JsPath \ "code").read[String]).tupled

  val loginReads: Reads[String] = (JsPath \ "login").read[String]
}
