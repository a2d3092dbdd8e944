// Stand-in for the platform's outside messaging library (fr.aquasys.rabbitmq), which cannot be had here.
package fr.aquasys.rabbitmq.api

import com.typesafe.config.ConfigFactory
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.Configuration
import play.api.libs.json.JsValue

/** From the moment the object is built, every message of the topic exchange (its own durable queue, bound with "#")
 * reaches the function with its routing key and JSON body. The broker is the RPC2 configuration's if any. */
trait Topic {
  def initTopic(): (String, (String, JsValue) => Unit)

  protected val logUtil = new LogUtil

  {
    val (exchange, f) = initTopic()
    val conf = this match {
      case r: RPC2 => r.initRPC2()._1
      case _ => Configuration(ConfigFactory.load())
    }
    Rabbit.consume(conf, exchange, "topic", exchange + "." + getClass.getName, Seq("#"))((_, key, _, body) => f(key, Rabbit.parse(body)))
  }
}
