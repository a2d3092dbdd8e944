/*
 * Exposes storage operations for message destinations as handlers that each take a parsed JSON
 * message, headers, a module and a user, and return a JSON string. Every handler follows the same
 * path. It validates the message with a Play JSON reader. On failure it logs the details and
 * answers {"error":400}. Otherwise it makes one call to the injected DAO and serializes the
 * result. Lookups return the DAO result directly as JSON, while writes wrap it under a "create",
 * "update" or "delete" key.
 */
package controllers

import javax.inject.Inject

import fr.aquasys.daeau.user.itf.UserMessageDestDao
import fr.aquasys.daeau.user.model.chat.{Conv, UserMessageDest}
import fr.aquasys.rabbitmq.util.LogUtil
import fr.aquasys.utils.CommonReadUtil._
import play.api.libs.json.{JsError, JsValue, Json}
import play.api.libs.ws.WSClient

/**
 * Handlers keep no state of their own between calls, so they can be invoked in any order; all
 * persistence goes through the injected DAO.
 */
class UserMessagesDestController @Inject()(implicit userMessageDestDao : UserMessageDestDao, logUtil: LogUtil, ws : WSClient) {
  def get(message : JsValue, headers : Map[String, Any], module : String, user : String): String = {
    // The message must validate as a Conv; its login and dest together select the records, and the
    // DAO result is serialized through its implicit Writes.
    message.validate[Conv].fold(
      error => {
        // The validation details only reach the log; the caller gets the same fixed 400 payload
        // whatever field was wrong.
        logUtil.error("Error validate Json to get message dest :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      },
      conv =>
        Json.toJson(userMessageDestDao.get(conv.login, conv.dest)).toString()
    )
  }

  def getById(message : JsValue, headers : Map[String, Any], module : String, user : String): String = {
    // idReads comes from CommonReadUtil and yields the identifier handed to the DAO lookup.
    message.validate(idReads).fold(
      error => {
        logUtil.error("Error validate Json to get message id :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      },
      idMessage =>
        Json.toJson(userMessageDestDao.getById(idMessage)).toString()
    )
  }

  def getByLogin(message : JsValue, headers : Map[String, Any], module : String, user : String): String = {
    // loginReads yields a single login string; no other field of the message is read.
    message.validate(loginReads).fold(
      error => {
        logUtil.error("Error validate Json to get login :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      },
      login =>
        Json.toJson(userMessageDestDao.getByLogin(login)).toString()
    )
  }

  def getByDest(message : JsValue, headers : Map[String, Any], module : String, user : String): String = {
    // The destination is read with the same loginReads as getByLogin, so callers send it in the
    // same shape as a sender login.
    message.validate(loginReads).fold(
      error => {
        logUtil.error("Error validate Json to get login dest :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      },
      loginDest =>
        Json.toJson(userMessageDestDao.getByDest(loginDest)).toString()
    )
  }

  def createMessageDest(message : JsValue, headers : Map[String, Any], module : String, user : String): String = {
    // Creation needs a complete UserMessageDest, validated through its implicit Reads, before the
    // insert runs.
    message.validate[UserMessageDest].fold(
      error => {
        logUtil.error("Error validate Json to create message dest :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      },
      messageDest => {
        val res = userMessageDestDao.insert(messageDest)

        // Whatever insert returns is placed as is under "create".
        Json.obj("create" -> res).toString()
      }
    )
  }

  def updateMessageDest(message : JsValue, headers : Map[String, Any], module : String, user : String): String = {
    // readUserAndIdAndMessage produces a triple; the id is its second element and the replacement
    // record its third.
    message.validate(UserMessageDest.readUserAndIdAndMessage).fold(
      error => {
        logUtil.error("Error validate Json to update message dest :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      },
      validate => {
        val idMessage: Long = validate._2
        val messageDest = validate._3

        val res = userMessageDestDao.update(idMessage, messageDest)

        Json.obj("update" -> res).toString()
      }
    )
  }

  def delete(message : JsValue, headers : Map[String, Any], module : String, user : String): String = {
    // Deleting this way needs the full record to validate, unlike deleteById, which needs only the
    // identifier.
    message.validate[UserMessageDest].fold(
      error => {
        logUtil.error("Error validate Json to delete message dest :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      },
      messageDest => {
        val res = userMessageDestDao.delete(messageDest)

        Json.obj("delete" -> res).toString()
      }
    )
  }

  def deleteByConv(message : JsValue, headers : Map[String, Any], module : String, user : String): String = {
    message.validate[Conv].fold(
      error => {
        logUtil.error("Error validate Json to delete message dest by login :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      },
      conv => {
        // deleteConv removes by the same login and dest pair that get reads, so a Conv message
        // serves both.
        val res = userMessageDestDao.deleteConv(conv.login, conv.dest)

        Json.obj("delete" -> res).toString()
      }
    )
  }

  def deleteById(message : JsValue, headers : Map[String, Any], module : String, user : String): String = {
    message.validate(idReads).fold(
      error => {
        logUtil.error("Error validate Json to delete message dest by login :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      },
      idMessage => {
        val res = userMessageDestDao.deleteById(idMessage)

        Json.obj("delete" -> res).toString()
      }
    )
  }

  def deleteByLogin(message : JsValue, headers : Map[String, Any], module : String, user : String): String = {
    message.validate(loginReads).fold(
      error => {
        logUtil.error("Error validate Json to delete message dest by login :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      },
      login => {
        // All records matching the login are handed to deleteByLogin in one call, and its result
        // is returned under "delete".
        val res = userMessageDestDao.deleteByLogin(login)

        Json.obj("delete" -> res).toString()
      }
    )
  }

  def deleteByDest(message : JsValue, headers : Map[String, Any], module : String, user : String): String = {
    message.validate(loginReads).fold(
      error => {
        logUtil.error("Error validate Json to delete message dest by login dest :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      },
      loginDest => {
        // Mirrors deleteByLogin but matches the login on the destination side.
        val res = userMessageDestDao.deleteByDest(loginDest)

        Json.obj("delete" -> res).toString()
      }
    )
  }
}
