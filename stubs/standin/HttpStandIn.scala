// Stand-in for Google's OAuth2 token endpoint and FCM push send endpoint, and for the platform's
// account service /initPassword, which cannot be had here.
package standin

import java.io.File
import java.net.{InetSocketAddress, URLDecoder}
import java.nio.charset.StandardCharsets.UTF_8
import java.nio.file.Files
import java.security.{KeyPair, KeyPairGenerator, Signature}
import java.sql.DriverManager
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import java.util.{Base64, UUID}

import com.sun.net.httpserver.{HttpExchange, HttpServer}
import com.typesafe.config.ConfigFactory
import play.api.libs.json._

import scala.util.Try

object HttpStandIn {
  final class Server(s: HttpServer) extends AutoCloseable {
    val port: Int = s.getAddress.getPort
    def close(): Unit = s.stop(0)
  }

  private val keys = new ConcurrentHashMap[String, KeyPair]
  private val tokens = ConcurrentHashMap.newKeySet[String]
  private val sent = new AtomicLong
  private val Send = "/v1/projects/([^/]+)/messages:send".r

  def start(port: Int): Server = {
    val s = HttpServer.create(new InetSocketAddress(port), 0)
    s.createContext("/", (ex: HttpExchange) => {
      val (status, out) = Try(route(ex, new String(ex.getRequestBody.readAllBytes, UTF_8)))
        .recover { case e => (500, Json.obj("error" -> e.toString)) }.get
      val b = out.toString.getBytes(UTF_8)
      ex.getResponseHeaders.set("Content-Type", "application/json")
      ex.sendResponseHeaders(status, b.length)
      ex.getResponseBody.write(b)
      ex.close()
    })
    s.start()
    new Server(s)
  }

  def writeServiceAccount(dir: File, app: String, tokenUri: String): File = {
    val g = KeyPairGenerator.getInstance("RSA")
    g.initialize(2048)
    val kp = g.generateKeyPair
    val id = UUID.randomUUID.toString.replace("-", "")
    keys.put(id, kp)
    val project = "standin-" + app
    val json = Json.obj("type" -> "service_account", "project_id" -> project, "private_key_id" -> id,
      "private_key" -> ("-----BEGIN PRIVATE KEY-----\n" + Base64.getMimeEncoder(64, Array('\n'.toByte))
        .encodeToString(kp.getPrivate.getEncoded) + "\n-----END PRIVATE KEY-----\n"),
      "client_email" -> s"$app@$project.iam.gserviceaccount.com", "client_id" -> id, "token_uri" -> tokenUri)
    dir.mkdirs()
    val f = new File(dir, s"service-account-$app.json")
    Files.write(f.toPath, json.toString.getBytes(UTF_8))
    f
  }

  private def field(body: String, f: JsValue => JsLookupResult) = Try(f(Json.parse(body)).as[String]).toOption.filter(_.nonEmpty)

  private def error(code: Int, msg: String) = Json.obj("error" -> Json.obj("code" -> code, "message" -> msg))

  private def route(ex: HttpExchange, body: String): (Int, JsValue) = ex.getRequestURI.getPath match {
    case _ if ex.getRequestMethod != "POST" => (405, error(405, "POST only"))
    case "/token" =>
      val form = body.split('&').map(_.split("=", 2)).collect { case Array(k, v) => k -> URLDecoder.decode(v, "UTF-8") }.toMap
      if (form.get("grant_type").contains("urn:ietf:params:oauth:grant-type:jwt-bearer") && form.get("assertion").exists(signed)) {
        val t = UUID.randomUUID.toString
        tokens.add(t)
        (200, Json.obj("access_token" -> t, "expires_in" -> 3600, "token_type" -> "Bearer"))
      } else (400, Json.obj("error" -> "invalid_grant", "error_description" -> "Invalid JWT assertion"))
    case Send(id) =>
      if (!Option(ex.getRequestHeaders.getFirst("Authorization")).exists(a => tokens.contains(a.stripPrefix("Bearer "))))
        (401, error(401, "Request had invalid authentication credentials"))
      else if (field(body, _ \ "message" \ "token").isEmpty) (400, error(400, "Message has no device token"))
      else (200, Json.obj("name" -> s"projects/$id/messages/${sent.incrementAndGet}"))
    case "/initPassword" => field(body, _ \ "login") match {
      case Some(login) =>
        val c = ConfigFactory.load()
        val con = DriverManager.getConnection(c.getString("db.default.url"), c.getString("db.default.username"), c.getString("db.default.password"))
        val found = try {
          val st = con.prepareStatement("select 1 from utilisateurs where login = ?")
          st.setString(1, login)
          st.executeQuery.next
        } finally con.close()
        if (found) (200, Json.obj("status" -> 200)) else (404, Json.obj("error" -> 404))
      case _ => (400, Json.obj("error" -> 400))
    }
    case _ => (404, error(404, "Not found"))
  }

  private def signed(jwt: String): Boolean = Try {
    val p = jwt.split('.')
    val d = Base64.getUrlDecoder
    val s = Signature.getInstance("SHA256withRSA")
    s.initVerify(keys.get((Json.parse(d.decode(p(0))) \ "kid").as[String]).getPublic)
    s.update((p(0) + "." + p(1)).getBytes(UTF_8))
    p.length == 3 && s.verify(d.decode(p(2)))
  }.getOrElse(false)
}
