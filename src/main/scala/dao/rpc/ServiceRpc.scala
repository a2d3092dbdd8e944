package dao.rpc

import javax.inject.{Inject, Singleton}

import com.rabbitmq.client.{AMQP, ConnectionFactory, RpcClient, RpcClientParams}
import play.api.libs.json.{JsValue, Json, Reads}
import play.api.{Configuration, Logger}

import scala.collection.JavaConverters._
import scala.util.control.NonFatal

/**
  * RPC over RabbitMQ to the other services of the platform (referential, station), the way the
  * platform sends it: JSON body, headers module and user, reply_to and correlation id.
  */
@Singleton
class ServiceRpc @Inject()(configuration: Configuration) {
  private val log = Logger(classOf[ServiceRpc])

  private lazy val connection = {
    val f = new ConnectionFactory
    f.setHost(configuration.get[String]("rabbitmq.host"))
    f.setPort(configuration.get[String]("rabbitmq.port").toInt)
    f.setUsername(configuration.get[String]("rabbitmq.username"))
    f.setPassword(configuration.get[String]("rabbitmq.password"))
    f.newConnection()
  }

  /**
    * @return the reply read as T; None when the call fails (nothing bound, no answer within 30 s) or the
    *         reply is no T (an error reply)
    */
  def call[T: Reads](exchange: String, key: String, body: JsValue, user: String = ""): Option[T] = {
    val ch = connection.createChannel()
    try {
      val client = new RpcClient(new RpcClientParams().channel(ch).exchange(exchange).routingKey(key).timeout(30000).useMandatory())
      val props = new AMQP.BasicProperties.Builder().contentType("application/json")
        .headers(Map[String, AnyRef]("module" -> "USER", "user" -> user).asJava).build
      val reply = Json.parse(client.doCall(props, body.toString.getBytes("UTF-8")).getBody)
      val result = reply.asOpt[T]
      if (result.isEmpty) log.error(s"RPC $key: unexpected reply $reply")
      result
    } catch {
      case NonFatal(e) =>
        log.error(s"RPC $key failed", e)
        None
    } finally if (ch.isOpen) ch.close()
  }
}

object ServiceRpc {
  val REFERENTIAL_EXCHANGE = "referential.exchange"
  val CONTACT_CREATE = "referential.contact.create"
  val CONTACT_READ = "referential.contact.read"
  val CONTACT_UPDATE = "referential.contact.update"
  val CONTACT_DUPLICATE = "referential.contact.duplicate"

  val STATION_EXCHANGE = "station.exchange"
  val PRODUCTION_ALL_READ = "station.production.all.read"
  val PRODUCTION_LINK_READ = "station.production.link.read"
  val DISTRIBUTION_ALL_READ = "station.distribution.all.read"
  val DISTRIBUTION_LINK_READ = "station.distribution.link.read"
}
