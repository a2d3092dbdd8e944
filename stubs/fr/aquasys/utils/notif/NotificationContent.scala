// Stand-in for the platform's outside library (fr.aquasys.utils.notif), which cannot be had here.
package fr.aquasys.utils.notif

import play.api.libs.json.{Format, Json}

/** The title and body of a push notification. */
case class NotificationContent(title: Option[String], body: Option[String])

object NotificationContent {
  implicit val format: Format[NotificationContent] = Json.format[NotificationContent]
}
