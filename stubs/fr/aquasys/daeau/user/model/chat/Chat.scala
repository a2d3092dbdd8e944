// Stand-in for the platform's outside library (fr.aquasys.daeau.user), which cannot be had here:
// the messages of a user's thread (messages_utilisateurs) and the direct messages (messages_destinataires).
package fr.aquasys.daeau.user.model.chat

import anorm.SqlParser.get
import anorm.{RowParser, ~}
import fr.aquasys.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._

/** A conversation: the messages from login to dest. */
case class Conv(login: String, dest: String)

object Conv {
  implicit val reads: Reads[Conv] = Json.reads[Conv]
}

/** A message of the thread of the user login, written by updateLogin, maybe about a CMS item. */
case class UserMessage(id: Int, login: String, message: String, dateMessage: Option[DateTime] = None,
                       updateLogin: Option[String] = None, idCms: Option[Int] = None)

object UserMessage {
  val parser: RowParser[UserMessage] =
    get[Int]("id") ~ get[String]("login") ~ get[String]("message") ~ get[Option[DateTime]]("datemessage") ~
      get[Option[String]]("loginmaj") ~ get[Option[Int]]("idcms") map {
      case i ~ l ~ m ~ d ~ u ~ c => UserMessage(i, l, m, d, u, c)
    }

  implicit val format: Format[UserMessage] = Json.format[UserMessage]

  /** (login of the writer, id, message) from {"login": ..., "id": ..., "data": {...}}. */
  val readUserAndIdAndMessage: Reads[(String, Int, UserMessage)] =
    ((JsPath \ "login").read[String] and (JsPath \ "id").read[Int] and (JsPath \ "data").read[UserMessage]).tupled
}

/** A message from login to dest; id is None until stored. */
case class UserMessageDest(id: Option[Int], login: String, dest: String, message: String,
                           dateMessage: Option[DateTime] = None, read: Option[Boolean] = None)

object UserMessageDest {
  val parser: RowParser[UserMessageDest] =
    get[Option[Int]]("id") ~ get[String]("login") ~ get[String]("dest") ~ get[String]("message") ~
      get[Option[DateTime]]("datemessage") ~ get[Option[Boolean]]("lu") map {
      case i ~ l ~ d ~ m ~ dm ~ r => UserMessageDest(i, l, d, m, dm, r)
    }

  implicit val format: Format[UserMessageDest] = Json.format[UserMessageDest]

  /** (login of the writer, id, message) from {"login": ..., "id": ..., "data": {...}}. */
  val readUserAndIdAndMessage: Reads[(String, Long, UserMessageDest)] =
    ((JsPath \ "login").read[String] and (JsPath \ "id").read[Long] and (JsPath \ "data").read[UserMessageDest]).tupled
}
