// Stand-in for the platform's outside library (fr.aquasys.daeau.notification), which cannot be had here.
package fr.aquasys.daeau.notification.model

import anorm.SqlParser.get
import anorm.{RowParser, ~}
import play.api.libs.json.{Format, Json}

/** The device (push registration token) a user registered for a module: a row of mobiles_notifications. */
case class MobilesNotification(login: String, token: String, module: Option[String])

object MobilesNotification {
  implicit val format: Format[MobilesNotification] = Json.format[MobilesNotification]

  val parser: RowParser[MobilesNotification] =
    get[String]("login") ~ get[String]("token") ~ get[Option[String]]("module") map {
      case l ~ t ~ m => MobilesNotification(l, t, m)
    }
}
