package ping

import javax.inject.{Inject, Singleton}

import fr.aquasys.rabbitmq.api.{TorlelorOptions, RPC2}
import fr.aquasys.rabbitmq.api.constant.UserRouting
import play.api.Configuration
import play.api.libs.json.{JsValue, Json}

/**
 * Answers USER_PING on its own queue of the user exchange, so callers can tell the service is up.
 */
@Singleton
class PingController @Inject() (implicit configuration: Configuration) extends RPC2 {

  def ping(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    Json.obj("status" -> 200, "ping" -> "pong").toString()

  override def initRPC2(): (Configuration, String, String, Seq[((JsValue, Map[String, Any], String, String) => String, String, Option[Class[_]], Option[TorlelorOptions])]) =
    (configuration, UserRouting.USER_PING_RPC, UserRouting.USER_EXCHANGE, Seq((ping _, UserRouting.USER_PING, None, None)))
}
