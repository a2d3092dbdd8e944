/*
 * JUnit tests of the service's statistics, user message, conversation, mobile notification,
 * licence usage and play_evolutions routes. Each test seeds rows with exec, calls an RPC key with
 * rpc or sends a topic message with publish, then compares the JSON reply and reads stored rows
 * back with value. Every test uses its own act_ logins and ids, so counts taken by login see only
 * that test's rows. Writes caused by publish happen when the topic message is consumed, so they
 * are polled with eventually rather than read at once.
 */
package jobs

import java.io.File

import com.rabbitmq.client.GetResponse
import com.typesafe.config.ConfigFactory
import controllers.StatisticsController
import dao.itf.{ActionStatisticDao, ScreenStatisticDao}
import fr.aquasys.rabbitmq.api.Rabbit
import fr.aquasys.rabbitmq.api.constant.ApplicationStatisticRouting._
import fr.aquasys.rabbitmq.api.constant.MailRouting
import fr.aquasys.rabbitmq.api.constant.UserRouting._
import model.{ActionStatistic, ScreenStatistic}
import org.joda.time.DateTime
import org.junit.Assert._
import org.junit.Test
import play.api.Configuration
import play.api.libs.json.{JsObject, JsString, JsValue, Json}
import standin.HttpStandIn
import support.Service._
import torlelor.SieauToTorlelorStatController

/** Statistics, licence-portal usage stats, messages, conversations, mobile notifications, play evolutions. */
class ActivityJobsTest {
  /**
   * Recursive search (the \\ operator) for the field at any depth, in document order, so ordered
   * lists of replies can be compared.
   */
  private def strings(r: JsValue, field: String) = (r \\ field).map(_.as[String])

  @Test def statisticReadsPerUserAllAndCguDate(): Unit = {
    // The CGU row has a null valeur; its datestat is what the CGU date read must return later.
    exec("""insert into statistiques_utilisateurs (login, datestat, evenement, module, valeur) values
      ('act_read', '2021-03-04 05:06:07', 'CGU', 'WEB', null), ('act_read', '2021-03-05 00:00:00', 'LOGIN', 'WEB', 'v')""")
    // Positional inserts; the last column is what the read keys return as value, one distinct
    // value per table.
    exec("insert into statistiques_stations values (26001, 'act_read', now(), 'WEB', 'BSS26')")
    exec("insert into statistiques_cms values (26001, 'act_read', now(), 'WEB', 'News26')")
    exec("insert into statistiques_usages values (26001, 'act_read', now(), 'WEB', 'export26')")
    val login = Json.obj("login" -> "act_read")
    // Events come back newest first: LOGIN dated 2021-03-05 before CGU dated 2021-03-04.
    assertEquals(Seq("LOGIN", "CGU"), strings(rpc(STATISTIC_USER_READ, login), "eventType"))
    // The all-users key returns every login's rows, so only the two act_read rows are counted.
    assertEquals(2, rpc(STATISTIC_USER_ALL_READ, Json.obj()).as[Seq[JsValue]].count(s => (s \ "login").as[String] == "act_read"))
    // Each triple holds a per-login read key, its all-users key and the value seeded above; the
    // key is passed as the assertion message so a failure names the route.
    for ((read, all, v) <- Seq((STATISTIC_STATION_READ, STATISTIC_STATION_ALL_READ, "BSS26"),
      (STATISTIC_CMS_READ, STATISTIC_CMS_ALL_READ, "News26"), (STATISTIC_USAGE_READ, STATISTIC_USAGE_ALL_READ, "export26"))) {
      assertEquals(read, Seq(v), strings(rpc(read, login), "value"))
      assertTrue(all, rpc(all, Json.obj()).as[Seq[JsValue]].exists(s => (s \ "login").as[String] == "act_read" && (s \ "value").as[String] == v))
    }
    // Only the prefix of the ISO date is compared, so any zone offset or milliseconds after it do
    // not matter.
    assertTrue((rpc(USER_CGU_DATE_READ, login) \ "date").as[String].startsWith("2021-03-04T05:06:07"))
  }

  @Test def lastScreenStatisticOfUserAndScreen(): Unit = {
    // Row 27003 has another screen code and 27001 is older, so the last one for SCR is 27002.
    exec("""insert into statistiques_consultations values (27001, 'act_screen', '2021-01-01', 'SCR', 'WEB', '/old'),
      (27002, 'act_screen', '2021-06-01', 'SCR', 'WEB', '/new'), (27003, 'act_screen', '2021-09-01', 'OTHER', 'WEB', '/other')""")
    // The read request uses the key codeEcran, while the screen create message uses codeecran.
    val r = rpc(SCREEN_STATISTIC_GET_LAST, Json.obj("login" -> "act_screen", "codeEcran" -> "SCR"))
    assertEquals((27002, "/new"), ((r \ "id").as[Int], (r \ "url").as[String]))
  }

  @Test def statisticsRecordedFromTheTopic(): Unit = {
    // Each event type is paired with the table its statistic must land in.
    val tables = Seq("LOGIN" -> "statistiques_utilisateurs", "USAGE" -> "statistiques_usages", "STATION" -> "statistiques_stations",
      "CMS" -> "statistiques_cms", "CARTO" -> "statistiques_carto", "DOCUMENT" -> "statistiques_documents")
    tables.foreach { case (t, _) =>
      // value is sent as the string 28 for every type; for CARTO it lands in the integer column
      // idcouche, as checked below.
      publish(STATISTIC_CREATE, Json.obj("login" -> "act_rec", "eventType" -> t, "module" -> "WEB", "value" -> "28", "platform" -> "web"))
    }
    publish(SCREEN_STATISTIC_CREATE, Json.obj("login" -> "act_rec", "codeecran" -> "SCR28", "module" -> "WEB", "url" -> "/s"))
    // After these messages each of the eight tables must hold exactly one act_rec row; counts are
    // polled because the topic is consumed asynchronously.
    publish(ACTION_STATISTIC_CREATE, Json.obj("login" -> "act_rec", "codeaction" -> "ACT28", "module" -> "WEB", "url" -> "/a"))
    (tables.map(_._2) :+ "statistiques_consultations" :+ "statistiques_actions").foreach(t =>
      assertTrue(t, eventually(value(s"select count(*) from $t where login = 'act_rec'") == "1")))
    // statistiques_utilisateurs keeps the event type in evenement and the value in valeur.
    assertEquals("LOGIN|28", value("select evenement || '|' || valeur from statistiques_utilisateurs where login = 'act_rec'"))
    assertEquals("28", value("select idcouche from statistiques_carto where login = 'act_rec'"))
    assertEquals("SCR28", value("select codeecran from statistiques_consultations where login = 'act_rec'"))
    assertEquals("ACT28", value("select codeaction from statistiques_actions where login = 'act_rec'"))
  }

  @Test def serviceLoginsAreRefused(): Unit = {
    exec("insert into statistiques_consultations values (28101, 'act_service', now(), 'SCR', 'WEB', '/x')")
    // A login the service refuses gets error 400 on the screen read, although a row exists for it.
    assertEquals(Json.obj("error" -> 400), rpc(SCREEN_STATISTIC_GET_LAST, Json.obj("login" -> "act_service", "codeEcran" -> "SCR")))
    val svc = Json.obj("login" -> "act_service", "module" -> "SVC", "url" -> "/x")
    publish(STATISTIC_CREATE, svc ++ Json.obj("eventType" -> "LOGIN", "platform" -> "web"))
    publish(SCREEN_STATISTIC_CREATE, svc + ("codeecran" -> JsString("SCR")))
    publish(ACTION_STATISTIC_CREATE, svc + ("codeaction" -> JsString("ACT")))
    // act_svc_ok, sent with the same module SVC, is stored, so the refusal follows the login and
    // not the module.
    publish(STATISTIC_CREATE, Json.obj("login" -> "act_svc_ok", "eventType" -> "LOGIN", "module" -> "SVC", "platform" -> "web"))
    assertTrue(eventually(value("select count(*) from statistiques_utilisateurs where login = 'act_svc_ok'") == "1"))
    // The refused messages leave nothing to wait for, so the wait on act_svc_ok plus this pause
    // gives them time to be consumed before the zero count below.
    Thread.sleep(500)
    // Total rows for the three refused messages across the three tables; any stored one makes it
    // nonzero.
    assertEquals("0", value("""select (select count(*) from statistiques_utilisateurs where login = 'act_service')
      + (select count(*) from statistiques_consultations where module = 'SVC')
      + (select count(*) from statistiques_actions where login = 'act_service')"""))
  }

  @Test def unknownEventTypeGetsTheErrorBody(): Unit = {
    // The controller is called directly rather than over RabbitMQ; an eventType matching no table
    // returns the error 500 body as a string.
    assertEquals(Json.obj("error" -> 500).toString, app.injector.instanceOf[StatisticsController].createStatistics(
      Json.obj("login" -> "act_unknown", "eventType" -> "UNKNOWN", "module" -> "WEB", "platform" -> "web")))
  }

  @Test def actionAndScreenStatisticsUpdate(): Unit = {
    // Both tables get a row with the same id 28201, so the joined select below reads one line.
    exec("""insert into statistiques_actions values (28201, 'act_up', now(), 'A', 'WEB', '/a');
      insert into statistiques_consultations values (28201, 'act_up', now(), 'S', 'WEB', '/s')""")
    val date = new DateTime(2022, 1, 2, 3, 4)
    // Each DAO returns the id and the count of updated rows; every column except id is rewritten
    // from the passed object.
    assertEquals((28201, 1), app.injector.instanceOf[ActionStatisticDao].update(ActionStatistic(28201, "act_up2", date, "A2", "WEB", "/a2")))
    assertEquals((28201, 1), app.injector.instanceOf[ScreenStatisticDao].update(ScreenStatistic(28201, "act_up2", date, "S2", "WEB", "/s2")))
    // datestat reads back as the DateTime given, so the update writes the date as well.
    assertEquals("act_up2|A2|/a2|act_up2|S2|/s2|2022-01-02 03:04:00", value("""select a.login || '|' || a.codeaction || '|' || a.url || '|' ||
      s.login || '|' || s.codeecran || '|' || s.url || '|' || s.datestat from statistiques_actions a, statistiques_consultations s
      where a.id = 28201 and s.id = 28201"""))
  }

  @Test def licenceRefusalClearsCollectedUsageStats(): Unit = {
    val c = app.injector.instanceOf[SieauToTorlelorStatController]
    // date is in epoch milliseconds; the controller gathers such login events into currentStats.
    publish(USER_STAT_TORLELOR, Json.obj("action" -> "login", "date" -> 1500000000000L, "user" -> "act_lic"))
    assertTrue(eventually(c.currentStats.exists(_.user.contains("act_lic"))))
    c.firstTime = true // the 5-minute cron may already have met the refusal once
    c.sendStats()
    // With the licence refused, sendStats drops every collected stat.
    assertTrue(c.currentStats.isEmpty)
    assertEquals(None, c.instanceId) // refused before any post to the portal
  }

  @Test def messagesReadUpdateDelete(): Unit = {
    // act-m2 and act-m3 share idcms 3101 under two logins; act-m1 has no CMS.
    exec("""insert into messages_utilisateurs (login, message, datemessage, idcms) values
      ('act_msg', 'act-m1', '2021-01-01', null), ('act_msg', 'act-m2', '2021-02-01', 3101), ('act_msg2', 'act-m3', '2021-03-01', 3101)""")
    // The id is generated, so it is read back by the message text.
    val m1 = value("select id from messages_utilisateurs where message = 'act-m1'").toInt
    assertEquals("act-m1", (rpc(USER_MESSAGE_READ, Json.obj("id" -> m1)) \ "message").as[String])
    // Login and CMS reads return messages oldest first.
    assertEquals(Seq("act-m1", "act-m2"), strings(rpc(USER_MESSAGE_LOGIN_READ, Json.obj("login" -> "act_msg")), "message"))
    assertEquals(Seq("act-m2", "act-m3"), strings(rpc(USER_MESSAGE_CMS_READ, Json.obj("id" -> 3101)), "message"))
    // One message per login comes back, the latest: act-m2 for act_msg, dated after act-m1.
    val last = rpc(USER_LAST_MESSAGES, Json.obj()).as[Seq[JsValue]].map(m => (m \ "login").as[String] -> (m \ "message").as[String]).toMap
    assertEquals((Some("act-m2"), Some("act-m3")), (last.get("act_msg"), last.get("act_msg2")))
    // The outer login is the editor and is stored in loginmaj; data carries the message fields.
    assertEquals(Json.obj("update" -> 1), rpc(USER_MESSAGE_UPDATE,
      Json.obj("login" -> "act_editor", "id" -> m1, "data" -> Json.obj("id" -> m1, "login" -> "act_msg", "message" -> "act-m1b"))))
    assertEquals("act-m1b|act_editor", value(s"select message || '|' || loginmaj from messages_utilisateurs where id = $m1"))
    assertEquals(Json.obj("delete" -> 1), rpc(USER_MESSAGE_DELETE, Json.obj("id" -> m1)))
    // The CMS delete removes act-m2 and act-m3 across both logins, act-m1 being deleted already.
    assertEquals(Json.obj("delete" -> 2), rpc(USER_MESSAGE_CMS_DELETE, Json.obj("id" -> 3101)))
    // act-m4 is then the only act_msg row, so the login delete reports 1.
    exec("insert into messages_utilisateurs (login, message) values ('act_msg', 'act-m4')")
    assertEquals(Json.obj("delete" -> 1), rpc(USER_MESSAGE_LOGIN_DELETE, Json.obj("login" -> "act_msg")))
    assertEquals("0", value("select count(*) from messages_utilisateurs where login in ('act_msg', 'act_msg2')"))
  }

  @Test def messageErrorPaths(): Unit = {
    // Unknown ids give error 404 on both read and delete.
    Seq(USER_MESSAGE_READ, USER_MESSAGE_DELETE).foreach(k => assertEquals(Json.obj("error" -> 404), rpc(k, Json.obj("id" -> 999999))))
    // An update of an unknown id also gives 404.
    assertEquals(Json.obj("error" -> 404), rpc(USER_MESSAGE_UPDATE,
      Json.obj("login" -> "act_editor", "id" -> 999999, "data" -> Json.obj("id" -> 999999, "login" -> "act_x", "message" -> "m"))))
    // A read body without an id gives 400 rather than 404.
    assertEquals(Json.obj("error" -> 400), rpc(USER_MESSAGE_READ, Json.obj("login" -> "act_x")))
  }

  @Test def messageCreateSendsTheMailRequest(): Unit = {
    // The recipient's address is reached through utilisateurs.codecontact and contacts.email.
    exec("insert into contacts (codecontact, email) values (32001, 'act_mailee@mail.example')")
    exec("insert into utilisateurs (login, codecontact) values ('act_mailee', 32001)")
    // A server-named queue bound to MAIL_SEND catches the mail request; it must be bound before
    // the create, since a topic exchange drops messages no queue is bound to.
    val ch = Rabbit.connection(Configuration(ConfigFactory.load())).createChannel()
    ch.exchangeDeclare(MailRouting.MAIL_TOPIC, "topic", true)
    val q = ch.queueDeclare().getQueue
    ch.queueBind(q, MailRouting.MAIL_TOPIC, MailRouting.MAIL_SEND)
    val r = rpc(USER_MESSAGE_CREATE, Json.obj("login" -> "act_writer", "data" -> Json.obj("login" -> "act_mailee", "message" -> "act-hello")))
    val id = (r \ "id").as[Int]
    // The reply counts one row created, gives its id and counts one mail sent.
    assertEquals(Json.obj("create" -> 1, "id" -> id, "mail" -> 1), r)
    assertEquals("act_mailee|act-hello|act_writer", value(s"select login || '|' || message || '|' || loginmaj from messages_utilisateurs where id = $id"))
    var mail: GetResponse = null
    // basicGet with auto-ack returns null while the queue is empty, so it is polled until the mail
    // message arrives.
    assertTrue(eventually { mail = ch.basicGet(q, true); mail != null })
    val m = Json.parse(mail.getBody)
    // The mail goes to the contact's address, not to the login.
    assertEquals(("act_mailee@mail.example", "[TEST] Notification de message utilisateur"), ((m \ "to").as[String], (m \ "subject").as[String]))
    ch.close()
  }

  @Test def conversationsAllDestKeys(): Unit = {
    // The create field of the reply serves as the new row's id, which the id read and delete below
    // rely on.
    def create(l: String, d: String, m: String) = (rpc(USER_MESSAGE_DEST_CREATE, Json.obj("login" -> l, "dest" -> d, "message" -> m)) \ "create").as[Int]
    def msgs(key: String, body: JsObject) = strings(rpc(key, body), "message")
    def del(key: String, body: JsObject) = (rpc(key, body) \ "delete").as[Int]
    val m1 = create("act_ca", "act_cb", "c1")
    create("act_ca", "act_cb", "c2"); create("act_ca", "act_cc", "c3"); create("act_cc", "act_cb", "c4"); create("act_cd", "act_ce", "c5")
    // Only messages from act_ca to act_cb: c1 and c2.
    assertEquals(Seq("c1", "c2"), msgs(USER_MESSAGE_DEST_READ, Json.obj("login" -> "act_ca", "dest" -> "act_cb")))
    assertEquals(Seq("c1"), msgs(USER_MESSAGE_DEST_ID_READ, Json.obj("id" -> m1)))
    // Messages sent by act_ca to anyone: c1, c2, c3.
    assertEquals(Seq("c1", "c2", "c3"), msgs(USER_MESSAGE_DEST_LOGIN_READ, Json.obj("login" -> "act_ca")))
    // Messages received by act_cb from anyone: c1, c2, c4.
    assertEquals(Seq("c1", "c2", "c4"), msgs(USER_MESSAGE_DEST_LOGINDEST_READ, Json.obj("login" -> "act_cb")))
    assertEquals(Json.obj("update" -> 1), rpc(USER_MESSAGE_DEST_UPDATE, Json.obj("login" -> "act_ca", "id" -> m1,
      "data" -> Json.obj("login" -> "act_ca", "dest" -> "act_cb", "message" -> "c1b", "read" -> true))))
    // The read flag is stored in lu along with the new text.
    assertEquals("c1b|true", value(s"select message || '|' || lu from messages_destinataires where id = $m1"))
    // The delete matches login, dest and message text, so only c2 goes.
    assertEquals(1, del(USER_MESSAGE_DEST_DELETE, Json.obj("login" -> "act_ca", "dest" -> "act_cb", "message" -> "c2")))
    assertEquals(1, del(USER_MESSAGE_DEST_ID_DELETE, Json.obj("id" -> m1)))
    // After c1 and c2 are gone, c3 is the only row act_ca sent.
    assertEquals(1, del(USER_MESSAGE_DEST_LOGIN_DELETE, Json.obj("login" -> "act_ca")))
    assertEquals(1, del(USER_MESSAGE_DEST_CONV_DELETE, Json.obj("login" -> "act_cd", "dest" -> "act_ce")))
    // c4 is the last message left for act_cb as recipient.
    assertEquals(1, del(USER_MESSAGE_DEST_LOGINDEST_DELETE, Json.obj("login" -> "act_cb")))
    assertEquals("0", value("select count(*) from messages_destinataires where login in ('act_ca', 'act_cc', 'act_cd')"))
  }

  @Test def deviceRegisteredAndListed(): Unit = {
    val dev = Json.obj("login" -> "act_dev", "token" -> "tok1")
    // The module of the device comes from the RPC module header, MOBILE here.
    assertEquals(Json.obj("status" -> 200, "deviceSet" -> 1), rpc(USER_SET_DEVICE, dev, module = "MOBILE"))
    // A second set for the same login replaces the token instead of adding a row: one row holding
    // tok2.
    assertEquals(Json.obj("status" -> 200, "deviceSet" -> 1), rpc(USER_SET_DEVICE, dev + ("token" -> JsString("tok2")), module = "MOBILE"))
    assertEquals("1|tok2|MOBILE", value("select count(*) || '|' || max(token) || '|' || max(module) from mobiles_notifications where login = 'act_dev'"))
    assertTrue(rpc(USER_NOTIFICATIONS_ALL_READ, Json.obj()).as[Seq[JsValue]]
      .contains(Json.obj("login" -> "act_dev", "token" -> "tok2", "module" -> "MOBILE")))
  }

  @Test def pushNotificationSentAndLogged(): Unit = {
    // A device token for act_push is seeded so the push has a target.
    exec("insert into mobiles_notifications (login, token, module) values ('act_push', 'tok-act-push', 'MOBILE')")
    // Writes a service account for app actapp under the data upload folder, its token URL pointing
    // at the local HTTP server on http.port.
    HttpStandIn.writeServiceAccount(new File(sys.env("UPLOAD_DIRECTORY") + "_DATA"), "actapp", "http://localhost:" + http.port + "/token")
    val notif = Json.obj("notificationContent" -> Json.obj("title" -> "Hi", "body" -> "<b>Hello</b>"), "logins" -> Seq("act_push"), "app" -> "actapp")
    // The sender is taken from the user header; nbNotifs is 1 for the one seeded device.
    assertEquals(Json.obj("status" -> 200, "notifSend" -> true, "nbNotifs" -> 1), rpc(USER_SEND_NOTIF, notif, user = "act_sender"))
    // The log row keeps the title, the HTML body as sent, the target logins, the app and the send
    // count under the sender's login.
    assertEquals("Hi|<b>Hello</b>|act_push|actapp|1",
      value("select titre || '|' || contenu || '|' || utilisateurs || '|' || application || '|' || nbenvois from log_notifications where login = 'act_sender'"))
  }

  @Test def playEvolutionsReadMarkAppliedDelete(): Unit = {
    // Row 3600 is seeded in state applying_up so the update has a state to change.
    exec("insert into play_evolutions (id, hash, applied_at, state) values (3600, 'act', now(), 'applying_up')")
    val ids = (rpc(USER_TORLELOR_PLAYEVOLUTION_READ, Json.obj()) \\ "id").map(_.as[Int])
    // The read returns at most ten evolutions, highest id first.
    assertTrue(ids.contains(3600) && ids == ids.sorted.reverse && ids.size <= 10)
    assertEquals(Json.obj("update" -> 1), rpc(USER_TORLELOR_PLAYEVOLUTION_UPDATE, Json.obj("id" -> 3600)))
    // The update sets the state to applied.
    assertEquals("applied", value("select state from play_evolutions where id = 3600"))
    assertEquals(Json.obj("delete" -> 1), rpc(USER_TORLELOR_PLAYEVOLUTION_DELETE, Json.obj("id" -> 3600)))
    assertNull(value("select id from play_evolutions where id = 3600"))
  }
}
