// Stand-in for the platform's outside messaging library (fr.aquasys.rabbitmq), which cannot be had here.
package fr.aquasys.rabbitmq.util

import com.typesafe.config.ConfigFactory
import fr.aquasys.rabbitmq.api.Rabbit
import fr.aquasys.rabbitmq.api.constant.MailRouting
import javax.inject.Inject
import play.api.libs.json.Json
import play.api.{Configuration, Logger}

class LogUtil @Inject()() {
  private val log = Logger(classOf[LogUtil])

  def error(msg: String): Unit = log.error(msg)

  def info(msg: String): Unit = log.info(msg)

  def debug(msg: String): Unit = log.debug(msg)
}

object ErrorUtil {
  def jsonError(message: String, code: Int): String = Json.obj("error" -> code, "message" -> message).toString
}

/** Publishes on the topic exchange MailRouting.MAIL_TOPIC, on the broker of the application.conf settings. */
object JobLogUtil {
  private lazy val ch = {
    val c = Rabbit.connection(Configuration(ConfigFactory.load())).createChannel()
    c.exchangeDeclare(MailRouting.MAIL_TOPIC, "topic", true)
    c
  }

  def sendTopic(routingKey: String, message: String): Unit =
    ch.synchronized(ch.basicPublish(MailRouting.MAIL_TOPIC, routingKey, null, message.getBytes("UTF-8")))
}
