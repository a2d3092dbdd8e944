/*
 * Serves user chat messages to a message-driven API: each method takes a JSON payload plus
 * headers, module and user, and returns a JSON string. Most methods read one value from the
 * payload with Play JSON, call the injected DAOs and serialise the result. A payload that fails
 * validation is logged and answered with {"error":400}, and an id that matches nothing gets
 * {"error":404}. Creating a message also loads an HTML mail template and publishes it to the
 * mail-send topic, with the recipient chosen by comparing the sender login with the message's
 * login. The class holds no mutable state; the methods share only the injected DAOs and the
 * environment variable name.
 */
package controllers

import java.io.File
import javax.inject.Inject

import fr.aquasys.daeau.administration.itf.SieauParametersDao
import fr.aquasys.daeau.referentials.contact.ContactDao
import fr.aquasys.daeau.user.itf.{UserDao, UserMessageDao}
import fr.aquasys.daeau.user.model.chat.UserMessage
import fr.aquasys.daeau.user.model.chat.input.UserMessageInput
import fr.aquasys.rabbitmq.api.constant.MailRouting
import fr.aquasys.rabbitmq.util.{JobLogUtil, LogUtil}
import fr.aquasys.utils.CommonReadUtil
import play.api.libs.json.{JsError, JsValue, Json}

class UserMessagesController @Inject()(implicit userMessageDao: UserMessageDao, userDao: UserDao,
                                       contactDao : ContactDao, sieauParametersDao: SieauParametersDao,
                                       logUtil: LogUtil) {
  import CommonReadUtil._

  /**
   * The value of this variable is joined directly to "MODELES/MAIL/contact-user.html", so it must
   * end with a path separator: "/data/" gives "/data/MODELES/MAIL/contact-user.html".
   */
  val directoryEnv = "UPLOAD_DIRECTORY"

  def get(message: JsValue, headers: Map[String, Any], module : String, user: String) : String = {
    // The payload must be a bare JSON number such as 12; a string like "12" fails validation and
    // returns 400.
    message.validate[Int].fold(
      error => {
        logUtil.error(s"Error validate Json to get message id :\n${JsError.toJson(error).toString()}")
        Json.obj("error" -> 400).toString()
      },
      idMessage => {
        userMessageDao.get(idMessage) match {
          case Some(message) => Json.toJson(message).toString()
          case _ =>
            logUtil.error(s"Message not found for id : $idMessage")
            Json.obj("error" -> 404).toString()
        }
      }
    )
  }

  def getByLogin(message: JsValue, headers: Map[String, Any], module : String, user: String) : String = {
    message.validate[String].fold(
      error => {
        logUtil.error(s"Error validate Json to get login :\n${JsError.toJson(error).toString()}")
        Json.obj("error" -> 400).toString()
      },
      login => {
        // A login with no messages yields [] rather than a 404.
        val messagesByLogin = userMessageDao.getByLogin(login)
        Json.toJson(messagesByLogin).toString()
    }
    )
  }

  def getLastMessages(message: JsValue, headers: Map[String, Any], module: String, user: String) : String = {
    // The payload is ignored; the result depends only on the DAO.
    val lastMessages = userMessageDao.getLastMessages()
    Json.toJson(lastMessages).toString()
  }

  def getByCms(message: JsValue, headers: Map[String, Any], module : String, user: String) : String = {
    message.validate[Int].fold(
      error => {
        logUtil.error(s"Error validate Json to get cms id :\n${JsError.toJson(error).toString()}")
        Json.obj("error" -> 400).toString()
      },
      idCms => {
        val messagesByCms = userMessageDao.getByCms(idCms)
        Json.toJson(messagesByCms).toString()
      }
    )
  }

  def createMessage(message: JsValue, headers: Map[String, Any], module : String, user: String) : String = {
    // The custom reads yields a pair: the acting login, and the message input, which carries its
    // own login.
    message.validate[(String, UserMessageInput)](UserMessageInput.readUserAndMessage).fold(
      error => {
        logUtil.error(s"Error validate Json to create message :\n${JsError.toJson(error).toString()}")
        Json.obj("error" -> 400).toString()
      },
      validate => {
        val (login, messageInput) = validate
        // The row is inserted before any user or mail check, so the 400 and 404 branches below
        // still leave a created message; a None id returns 500 and sends nothing.
        userMessageDao.insert(messageInput, login) match {
          case Some(id) =>
            // Looks up the user named in the message input, not the acting login.
            userDao.get(messageInput.login) match {
              case Some(user) =>
                // If the variable is unset, an exception is thrown here, after the insert has
                // already happened.
                val mailTemplateFile: String = sys.env.getOrElse(directoryEnv,
                  throw new Exception("UPLOAD_DIRECTORY is not in .env")) + "MODELES/MAIL/contact-user.html"
                // Falls back to the bundled template when the upload directory has none
                val source = if (new File(mailTemplateFile).exists()) scala.io.Source.fromFile(mailTemplateFile)
                else scala.io.Source.fromURL(getClass.getResource("/contact-user.html"))
                // Lines are joined with no separator, and the template text is sent as it is,
                // without message content merged in.
                val message = source.getLines().mkString("")
                // Reads the support address from the parameter "supportMailAddress" in the "SIEAU"
                // scope, with a fixed address as the fallback.
                val supportAdress = sieauParametersDao.getString("supportMailAddress", "SIEAU").getOrElse("support@mail.example")
                // When the acting login is the message's own user, the mail goes to support;
                // otherwise it goes to that user's contact email.
                if (login == messageInput.login) {
                  // The subject is prefixed with the CUSTOMER variable in brackets, giving "[]"
                  // when it is unset.
                  val body = Json.obj(
                    "message" -> message,
                    "subject" -> s"[${scala.util.Properties.envOrElse("CUSTOMER", "")}] Notification de message utilisateur",
                    "from" -> "noreply@mail.example",
                    "to" -> supportAdress,
                    "isHtml" -> true)
                  JobLogUtil.sendTopic(MailRouting.MAIL_SEND, body.toString())
                  Json.obj("create" -> 1, "id" -> id, "mail" -> 1).toString
                } else if (user.contactCode.isDefined) {
                  // contactCode is converted with toInt, so a code that is not numeric throws
                  // NumberFormatException.
                  val contact = contactDao.get(user.contactCode.get.toInt)
                  if (contact.isDefined && contact.get.email.isDefined) {
                    val body = Json.obj(
                      "message" -> message,
                      "subject" -> s"[${scala.util.Properties.envOrElse("CUSTOMER", "")}] Notification de message utilisateur",
                      "from" -> "noreply@mail.example",
                      "to" -> contact.get.email.get,
                      "isHtml" -> true)
                    JobLogUtil.sendTopic(MailRouting.MAIL_SEND, body.toString())
                    Json.obj("create" -> 1, "id" -> id, "mail" -> 1).toString
                  } else {
                    logUtil.error("Contact or email is not defined")
                    // The message exists but no mail was sent, which the caller sees as "mail" 0.
                    Json.obj("create" -> 1, "id" -> id, "mail" -> 0).toString
                  }
                } else {
                  logUtil.error("User has no contact")
                  // This returns 400 even though the message was already inserted.
                  Json.obj("error" -> 400).toString
                }
              case _ =>
                logUtil.error("User not found")
                Json.obj("error" -> 404).toString
            }
          case _ =>
            logUtil.error("Error on create message")
            Json.obj("error" -> 500).toString
        }
      }
    )
  }

  def updateMessage(message: JsValue, headers: Map[String, Any], module : String, user: String) : String = {
    // The custom reads yields a triple: the acting login, the message id and the new message
    // content.
    message.validate[(String, Int, UserMessage)](UserMessage.readUserAndIdAndMessage).fold(
      error => {
        logUtil.error(s"Error validate Json to update message :\n${JsError.toJson(error).toString()}")
        Json.obj("error" -> 400).toString()
      },
      validate => {
        val (login, idMessage, messageUpdate) = validate
        userMessageDao.get(idMessage) match {
          case Some(oldMessage) =>
            // The get only gates the update: an unknown id returns 404 without calling update.
            val res = userMessageDao.update(messageUpdate, login)
            Json.obj("update" -> res).toString()
          case _ =>
            logUtil.error(s"Message not found for id : $idMessage")
            Json.obj("error" -> 404).toString()
        }
      }
    )
  }

  def delete(message: JsValue, headers: Map[String, Any], module : String, user: String) : String = {
    message.validate[Int].fold(
      error => {
        logUtil.error(s"Error validate Json to delete message :\n${JsError.toJson(error).toString()}")
        Json.obj("error" -> 400).toString()
      },
      idMessage => {
        userMessageDao.get(idMessage) match {
          case Some(message) =>
            // The value returned by the DAO is passed through unchanged as "delete".
            val res = userMessageDao.delete(idMessage)
            Json.obj("delete" -> res).toString()
          case _ =>
            logUtil.error(s"Message not found for id : $idMessage")
            Json.obj("error" -> 404).toString()
        }
      }
    )
  }

  def deleteByLogin(message: JsValue, headers: Map[String, Any], module : String, user: String) : String = {
    message.validate[String].fold(
      error => {
        logUtil.error(s"Error validate Json to delete message by login :\n${JsError.toJson(error).toString()}")
        Json.obj("error" -> 400).toString()
      },
      login => {
        // There is no existence check here, so a login with no messages still returns a "delete"
        // result and never a 404.
        val res = userMessageDao.deleteByLogin(login)
        Json.obj("delete" -> res).toString()
      }
    )
  }

  def deleteByCms(message: JsValue, headers: Map[String, Any], module : String, user: String) : String = {
    message.validate[Int].fold(
      error => {
        logUtil.error(s"Error validate Json to delete message by cms :\n${JsError.toJson(error).toString()}")
        Json.obj("error" -> 400).toString()
      },
      idCms => {
        // As with deleteByLogin, a cms id with no messages returns the DAO's result rather than a
        // 404.
        val res = userMessageDao.deleteByCms(idCms)
        Json.obj("delete" -> res).toString()
      }
    )
  }
}
