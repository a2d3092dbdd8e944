package support

import java.sql.DriverManager
import java.util.UUID

import com.rabbitmq.client.{AMQP, RpcClient, RpcClientParams}
import com.typesafe.config.ConfigFactory
import fr.aquasys.rabbitmq.api.Rabbit
import fr.aquasys.rabbitmq.api.constant.{ApplicationStatisticRouting, UserRouting}
import play.api.db.Database
import play.api.inject.guice.GuiceApplicationBuilder
import play.api.libs.json.{JsValue, Json}
import play.api.{Application, Configuration, Mode, Play}
import standin.{HttpStandIn, ReferentialStandIn}

import scala.collection.JavaConverters._

/**
 * The started service, once per test JVM: a fresh schema, the stand-ins, then the real application
 * built from Module (as ProdServerStart does), which applies the evolutions and starts the consumers.
 * The environment that the code reads is set by Surefire (pom.xml).
 */
object Service {
  private val config = ConfigFactory.load()

  lazy val app: Application = {
    val c = DriverManager.getConnection(config.getString("db.default.url"), config.getString("db.default.username"),
      config.getString("db.default.password"))
    c.createStatement().execute("DROP SCHEMA public CASCADE; CREATE SCHEMA public")
    c.close()
    http
    ReferentialStandIn.start(config)
    val a = new GuiceApplicationBuilder().in(Mode.Test).build()
    Play.start(a)
    a
  }

  lazy val http: HttpStandIn.Server = HttpStandIn.start(sys.env("STANDIN_PORT").toInt)

  private lazy val channel = Rabbit.connection(Configuration(config)).createChannel()

  /** Sends a request as a caller does and returns the reply. */
  def rpc(key: String, body: JsValue, user: String = "admin", module: String = "TEST",
          exchange: String = UserRouting.USER_EXCHANGE): JsValue = synchronized {
    app
    val client = new RpcClient(new RpcClientParams().channel(channel).exchange(exchange).routingKey(key).timeout(30000))
    val props = new AMQP.BasicProperties.Builder().correlationId(UUID.randomUUID.toString)
      .headers(Map[String, AnyRef]("module" -> module, "user" -> user).asJava).build
    try Json.parse(new String(client.primitiveCall(props, Json.stringify(body).getBytes("UTF-8")), "UTF-8"))
    finally client.close()
  }

  /** Publishes on the statistics topic (no reply). */
  def publish(key: String, body: JsValue): Unit = synchronized {
    app
    channel.basicPublish(ApplicationStatisticRouting.STATISTIC_TOPIC, key, null, Json.stringify(body).getBytes("UTF-8"))
  }

  def db: Database = app.injector.instanceOf[Database]

  def exec(sql: String): Int = db.withConnection(_.createStatement().executeUpdate(sql))

  /** The first column of the first row of a query, as text (null when no row). */
  def value(sql: String): String = db.withConnection { c =>
    val rs = c.createStatement().executeQuery(sql)
    if (rs.next()) rs.getString(1) else null
  }

  /** Waits for a condition that a topic message makes true. */
  def eventually(condition: => Boolean): Boolean =
    (1 to 50).exists { _ => condition || { Thread.sleep(200); false } }
}
