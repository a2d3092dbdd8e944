/*
 * Reads the newest play_evolutions rows and, given an id, marks one row applied or deletes it,
 * each answering with a JSON string. All three methods share the message, headers, module and user
 * signature; only the message is read. Update and delete validate it with idReads and return a 400
 * JSON error on bad input.
 */
package torlelor

import javax.inject.Inject

import anorm._
import torlelor.model.PlayEvolution
import fr.aquasys.rabbitmq.util.{ErrorUtil, LogUtil}
import fr.aquasys.utils.CommonReadUtil
import play.api.db.Database
import play.api.libs.json.{JsValue, Json}

class TorlelorController @Inject() (implicit database: Database, logUtil: LogUtil) {

  def getPlayEvolution(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    val evos = database.withConnection { implicit c =>
      // Ordering by id descending with limit 10 yields the ten highest ids, newest first.
      SQL"select * from play_evolutions order by id desc limit 10".as(PlayEvolution.parser.*)
    }
    Json.toJson(evos).toString()
  }

  def updatePlayEvolution(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[Int](CommonReadUtil.idReads).fold(
      error => ErrorUtil.jsonError("Bad input : " + error, 400),
      id => {
        val res = database.withConnection { implicit c =>
          // Anorm binds $id as a parameter, and executeUpdate returns the affected row count, 0
          // when no row has that id.
          SQL"UPDATE play_evolutions set state = 'applied' where id = $id".executeUpdate()
        }
        Json.obj("update" -> res).toString()
      }
    )
  }

  def deletePlayEvolution(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[Int](CommonReadUtil.idReads).fold(
      error => ErrorUtil.jsonError("Bad input : " + error, 400),
      id => {
        val res = database.withConnection { implicit c =>
          SQL"DELETE FROM play_evolutions where id = $id".executeUpdate()
        }
        Json.obj("delete" -> res).toString()
      }
    )
  }
}
