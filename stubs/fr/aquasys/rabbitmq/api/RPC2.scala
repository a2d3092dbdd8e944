// Stand-in for the platform's outside messaging library (fr.aquasys.rabbitmq), which cannot be had here.
package fr.aquasys.rabbitmq.api

import com.fasterxml.jackson.core.JsonProcessingException
import com.rabbitmq.client._
import fr.aquasys.rabbitmq.util.ErrorUtil
import play.api.libs.json.{JsNull, JsValue, Json}
import play.api.{Configuration, Logger}

import scala.collection.JavaConverters._

/** Options of an exported function; only its type is used. */
trait TorlelorOptions

/** The broker of the rabbitmq.host/port/username/password settings: one shared connection per broker. */
object Rabbit {
  val log = Logger("rabbitmq")
  private var connections = Map[Seq[String], Connection]()

  def connection(conf: Configuration): Connection = synchronized {
    val k = Seq("host", "port", "username", "password").map(n => conf.get[String]("rabbitmq." + n))
    connections.getOrElse(k, {
      val f = new ConnectionFactory
      f.setHost(k(0)); f.setPort(k(1).toInt); f.setUsername(k(2)); f.setPassword(k(3))
      val c = f.newConnection()
      connections += k -> c
      c
    })
  }

  /** Declares the durable exchange and the queue (durable, or else deleted with its last consumer), binds the keys,
   * and hands every message to f (routing key, properties, body), one at a time, as the broker delivers them; what f
   * throws is logged. */
  def consume(conf: Configuration, exchange: String, kind: String, queue: String, keys: Seq[String], durable: Boolean = true)
             (f: (Channel, String, AMQP.BasicProperties, String) => Unit): Channel = {
    val ch = connection(conf).createChannel()
    ch.exchangeDeclare(exchange, kind, true)
    ch.queueDeclare(queue, durable, false, !durable, null)
    keys.foreach(ch.queueBind(queue, exchange, _))
    ch.basicConsume(queue, true, new DefaultConsumer(ch) {
      override def handleDelivery(tag: String, e: Envelope, p: AMQP.BasicProperties, body: Array[Byte]): Unit =
        try f(ch, e.getRoutingKey, p, new String(body, "UTF-8"))
        catch { case t: Throwable => log.error(s"$queue: message ${e.getRoutingKey} failed", t) }
    })
    ch
  }

  /** Sends the reply of a request to its reply_to, if any, with its correlation id. */
  def reply(ch: Channel, request: AMQP.BasicProperties, reply: String): Unit =
    if (request.getReplyTo != null) ch.synchronized(ch.basicPublish("", request.getReplyTo,
      new AMQP.BasicProperties.Builder().correlationId(request.getCorrelationId).build, reply.getBytes("UTF-8")))

  /** An empty body reads as JsNull. */
  def parse(body: String): JsValue = if (body.trim.isEmpty) JsNull else Json.parse(body)
}

/** Serves RPC requests from the moment the object is built: the handler of the request's routing key gets (body as
 * JSON, headers, "module" header, "user" header; "" when absent) and its String goes to reply_to with the
 * correlation id. */
trait RPC2 {
  def initRPC2(): (Configuration, String, String, Seq[((JsValue, Map[String, Any], String, String) => String, String, Option[Class[_]], Option[TorlelorOptions])])

  {
    val (conf, queue, exchange, handlers) = initRPC2()
    val byKey = handlers.map(h => h._2 -> h._1).toMap
    Rabbit.consume(conf, exchange, "direct", queue, byKey.keys.toSeq) { (ch, key, p, body) =>
      val hs = Option(p.getHeaders).fold(Map[String, Any]())(_.asScala.toMap.map {
        case (k, v: LongString) => k -> v.toString
        case kv => kv
      })
      val reply = try byKey(key)(Rabbit.parse(body), hs, hs.get("module").fold("")(_.toString), hs.get("user").fold("")(_.toString))
      catch {
        case e: JsonProcessingException => ErrorUtil.jsonError("Bad JSON: " + e.getOriginalMessage, 400)
        case e: Throwable => Rabbit.log.error(s"$queue: $key failed", e); ErrorUtil.jsonError(e.toString, 500)
      }
      Rabbit.reply(ch, p, reply)
    }
  }
}
