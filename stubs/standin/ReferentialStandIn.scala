// Stand-in for the platform's referential service (contacts) and station service (production and
// distribution units and their linked stations), which cannot be had here: it answers the RPCs of
// dao.rpc over RabbitMQ from the PostgreSQL tables contacts, aep_unites_prod, aep_udi and
// liens_unites_stations.
package standin

import java.sql.DriverManager

import anorm._
import com.typesafe.config.{Config, ConfigFactory}
import dao.rpc.ServiceRpc._
import domain.input.{ContactInput, LinkStation, ResultCreate}
import fr.aquasys.rabbitmq.api.Rabbit
import model.GenericStation
import play.api.{Configuration, Logger}
import play.api.libs.json._

import scala.util.control.NonFatal

/**
 * Answers the contact and unit/station RPC keys from PostgreSQL tables over one shared connection,
 * one request at a time. CONTACT_DUPLICATE is handled exactly like CONTACT_CREATE, and a new
 * contact's id is max(codecontact) + 1. Any failure is replied as an object with error 500.
 */
object ReferentialStandIn {
  private val log = Logger("standin.referential")
  // JSON keys of a contact (ContactInput's fields) and their columns in contacts
  private val fields = classOf[ContactInput].getDeclaredFields.map(_.getName).toSeq
  private def column(field: String) = field match {
    case "id" => "codecontact"
    case "cityCode" => "codecommune"
    case f => f.toLowerCase
  }
  private val fieldOf = fields.map(f => column(f) -> f).toMap
  private val updated = fields.filter(_ != "id").map(column).mkString(", ")

  /** Consumes the RPCs, each on a queue deleted when the stand-in stops. Start: standin.ReferentialStandIn.start(). */
  def start(config: Config = ConfigFactory.load()): Unit = {
    implicit val db: java.sql.Connection = DriverManager.getConnection(config.getString("db.default.url"),
      config.getString("db.default.username"), config.getString("db.default.password"))
    Seq(
      (REFERENTIAL_EXCHANGE, "referential.rpc", Seq(CONTACT_CREATE, CONTACT_READ, CONTACT_UPDATE, CONTACT_DUPLICATE)),
      (STATION_EXCHANGE, "station.rpc", Seq(PRODUCTION_ALL_READ, PRODUCTION_LINK_READ, DISTRIBUTION_ALL_READ, DISTRIBUTION_LINK_READ))
    ).foreach { case (exchange, queue, keys) =>
      Rabbit.consume(Configuration(config), exchange, "direct", queue, keys, durable = false) { (ch, key, p, body) =>
        // one database connection for both queues: one request at a time
        val reply = try db.synchronized(answer(key, Json.parse(body))) catch {
          case NonFatal(t) =>
            log.error(s"$key failed", t)
            Json.obj("error" -> 500, "message" -> t.toString)
        }
        Rabbit.reply(ch, p, reply.toString)
      }
    }
  }

  private def answer(key: String, body: JsValue)(implicit c: java.sql.Connection): JsValue = key match {
    case CONTACT_CREATE | CONTACT_DUPLICATE =>
      val id = SQL"""INSERT INTO contacts SELECT * FROM jsonb_populate_record(null::contacts, ${row(body)}::jsonb
        || jsonb_build_object('codecontact', (SELECT coalesce(max(codecontact), 0) + 1 FROM contacts)))
        RETURNING codecontact""".as(SqlParser.scalar[Int].single)
      Json.toJson(ResultCreate(Some(1), None, None, Some(id)))
    case CONTACT_READ =>
      SQL"SELECT row_to_json(c)::text FROM contacts c WHERE codecontact = ${body.as[Int]}".as(SqlParser.scalar[String].singleOpt)
        .map(r => JsObject(Json.parse(r).as[JsObject].fields.collect { case (k, v) if v != JsNull && fieldOf.contains(k) => fieldOf(k) -> v }))
        .getOrElse(Json.obj("error" -> 404))
    case CONTACT_UPDATE =>
      val contact = body.as[ContactInput]
      val n = SQL(s"UPDATE contacts SET ($updated) = (SELECT $updated FROM jsonb_populate_record(null::contacts, {row}::jsonb)) WHERE codecontact = {id}")
        .on("row" -> row(Json.toJson(contact)), "id" -> contact.id).executeUpdate()
      Json.toJson(ResultCreate(None, Some(n), None, Some(contact.id)))
    case PRODUCTION_ALL_READ => units("aep_unites_prod")
    case DISTRIBUTION_ALL_READ => units("aep_udi")
    case PRODUCTION_LINK_READ => links("PRODUCTION", (body \ "id").as[Int])
    case DISTRIBUTION_LINK_READ => links("DISTRIBUTION", (body \ "id").as[Int])
  }

  /** A contact's JSON with the column names as keys */
  private def row(contact: JsValue): String =
    JsObject(contact.as[JsObject].fields.collect { case (k, v) if fields.contains(k) => column(k) -> v }).toString

  private def units(table: String)(implicit c: java.sql.Connection): JsValue =
    Json.toJson(SQL(s"SELECT codeinstallation, coalesce(identifiant, '') FROM $table ORDER BY codeinstallation")
      .as((SqlParser.int(1) ~ SqlParser.str(2)).map { case id ~ code => GenericStation(id, code) }.*))

  private def links(unitType: String, id: Int)(implicit c: java.sql.Connection): JsValue =
    Json.toJson(SQL"""SELECT idunite, typestation, idstation, codestation, typelien FROM liens_unites_stations
        WHERE typeunite = $unitType AND idunite = $id""".as((SqlParser.int(1) ~ SqlParser.int(2) ~ SqlParser.get[Option[String]](3) ~
      SqlParser.get[Option[String]](4) ~ SqlParser.get[Option[String]](5)).map {
      case unit ~ stationType ~ stationId ~ code ~ linkType =>
        LinkStation(Some(unit.toString), None, code, Some(stationType), stationId, linkType, None)
    }.*))
}
