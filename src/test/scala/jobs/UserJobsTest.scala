/*
 * Drives the user-account routes of the running service over rpc and checks the replies and the
 * rows in utilisateurs, contacts, statistiques_utilisateurs and the per-user tables. Helpers seed
 * users and contacts with raw SQL, find one login in an array reply, and recompute password hashes
 * so stored values can be compared. Each test uses its own job… logins, because the schema is
 * shared by all tests in the JVM. Error tests check both the reply code and that no row was
 * written.
 */
package jobs

import java.io.File
import java.nio.file.Files
import java.util.Base64

import dao.itf.KeyFigureDao
import fr.aquasys.rabbitmq.api.constant.UserRouting._
import fr.aquasys.utils.UserUtil
import org.joda.time.DateTime
import org.junit.Assert._
import org.junit.Test
import play.api.libs.json.{JsValue, Json}
import support.Service._

class UserJobsTest {
  private val ok = Json.obj("status" -> 200)
  private def err(code: Int) = Json.obj("error" -> code)
  /**
   * cols and vals are spliced after login, so each must begin with ", ". For example, user("job1",
   * ", isadmin", ", '1'") inserts (login, isadmin) values ('job1', '1').
   */
  private def user(login: String, cols: String = "", vals: String = "") =
    exec(s"insert into utilisateurs (login$cols) values ('$login'$vals)")
  /** A new contact (after the highest id, as the referential does): its id. */
  private def contact(cols: String, vals: String) = value("insert into contacts (codecontact, " + cols +
    ") select coalesce(max(codecontact), 0) + 1, " + vals + " from contacts returning codecontact")
  /**
   * The .get fails the test with NoSuchElementException when the login is missing from the reply.
   */
  private def entry(list: JsValue, login: String) = list.as[Seq[JsValue]].find(u => (u \ "login").as[String] == login).get
  /**
   * The salt is the bytes of login + password, so the test can rebuild the expected hash from the
   * same two strings.
   */
  private def hash(login: String, password: String) = UserUtil.hashPassword(password, (login + password).getBytes)
  private def b64(s: String) = Base64.getEncoder.encodeToString(s.getBytes("UTF-8"))
  /**
   * sql is everything after "from", e.g. count("utilisateurs where login = 'x'").
   */
  private def count(sql: String) = value(s"select count(*) from $sql").toInt
  /**
   * Turns date text into epoch millis, so the dates in replies are compared as instants rather
   * than as strings.
   */
  private def at(s: String) = DateTime.parse(s).getMillis
  private def initialPasswordIsNotTheLogin(login: String) = {
    val stored = value(s"select passwordhash from utilisateurs where login = '$login'")
    // The created account has a 64-character hash, and it is not the hash of using the login as
    // password.
    assertTrue(stored.length == 64 && stored != hash(login, login))
  }

  @Test def readOneUser(): Unit = {
    val c = contact("name, codecommune", "'Reader', '75056'")
    user("job1", ", isadmin, codecontact", s", '1', $c")
    val u = rpc(USER_READ, Json.obj("login" -> "job1"))
    // contactCode is read as Double because it is a JSON number, so the text code from contact is
    // converted to match.
    assertEquals(("job1", "1", c.toDouble, "75056"),
      ((u \ "login").as[String], (u \ "isAdmin").as[String], (u \ "contactCode").as[Double], (u \ "townCode").as[String]))
    // The reply must not expose a password field.
    assertTrue((u \ "password").isEmpty)
  }

  @Test def listAllUsersWithLastConnection(): Unit = {
    user("job2")
    // Two LOGIN rows and a later LOGOUT. lastConnexion must be the latest LOGIN, so the LOGOUT is
    // ignored.
    exec("insert into statistiques_utilisateurs (login, datestat, evenement, module) values " +
      "('job2', '2024-03-05 10:20:00', 'LOGIN', 'M'), ('job2', '2024-01-01 08:00:00', 'LOGIN', 'M'), ('job2', '2024-04-01 08:00:00', 'LOGOUT', 'M')")
    val all = rpc(USER_ALL_READ, Json.obj())
    // One entry per user row.
    assertEquals(count("utilisateurs"), all.as[Seq[JsValue]].size)
    assertEquals(new DateTime(2024, 3, 5, 10, 20).getMillis, at((entry(all, "job2") \ "lastConnexion").as[String]))
  }

  @Test def listAllUsersLight(): Unit = {
    user("job3", ", codecontact, metadata, applicatif, passwordhash", ", 903, '1', true, 'h'")
    // The light entry has exactly these four fields, without passwordhash.
    assertEquals(Json.obj("login" -> "job3", "contactCode" -> 903, "metadata" -> "1", "isApplicative" -> true),
      entry(rpc(USER_LIGHT_ALL_READ, Json.obj()), "job3"))
  }

  @Test def listApplicativeUsersWithPicture(): Unit = {
    user("job4App", ", applicatif, token", ", true, 'tok4'")
    user("job4plain")
    exec("insert into statistiques_utilisateurs (login, datestat, evenement, module) values ('job4App', '2024-02-02 09:00:00', 'LOGIN', 'M')")
    // Pictures are looked up by login in the directory named by PICTURES_DIRECTORY.
    val dir = new File(sys.env("PICTURES_DIRECTORY"))
    dir.mkdirs()
    Files.write(new File(dir, "job4App.png").toPath, Array[Byte](1, 2))
    val all = rpc(USER_APPLICATIVE_ALL_READ, Json.obj())
    assertFalse(all.as[Seq[JsValue]].exists(u => (u \ "login").as[String] == "job4plain"))
    val u = entry(all, "job4App")
    // The file is written as job4App.png but expected as pictureName job4app.png, the login in
    // lower case.
    assertEquals(("job4app.png", "tok4", new DateTime(2024, 2, 2, 9, 0).getMillis),
      ((u \ "pictureName").as[String], (u \ "token").as[String], at((u \ "lastConnexion").as[String])))
  }

  @Test def createUser(): Unit = {
    // Seeds map defaults under module MAP. The finally removes them so other tests don't see them.
    exec("insert into parametres_application values ('MAP', 'defaultMapXCoordinate', '2.5'), ('MAP', 'defaultMapYCoordinate', '47')")
    try {
      assertEquals(ok, rpc(USER_CREATED, Json.obj("updateLogin" -> "admin", "data" -> Json.obj("login" -> "job5", "email" -> "j5@x.fr", "name" -> "Five"))))
      assertEquals(ok, rpc(USER_CREATED, Json.obj("updateLogin" -> "admin", "dontSendMail" -> true,
        "data" -> Json.obj("login" -> "job5app", "email" -> "j5a@x.fr", "name" -> "App", "isApplicative" -> true))))
    } finally exec("delete from parametres_application where module = 'MAP'")
    // The contact gets the name and email, loginmaj is updateLogin, statut is 0 and applicatif is
    // false.
    assertEquals("Five|j5@x.fr|admin|0|false", value("select c.name || '|' || c.email || '|' || loginmaj || '|' || statut || '|' || applicatif " +
      "from utilisateurs u join contacts c on c.codecontact = u.codecontact where login = 'job5'"))
    initialPasswordIsNotTheLogin("job5")
    initialPasswordIsNotTheLogin("job5app")
    // An applicative account is created with statut 5.
    assertEquals("5|true", value("select statut || '|' || applicatif from utilisateurs where login = 'job5app'"))
    assertEquals(1, count("utilisateurs_habilitations where login = 'job5' and habilitation in ('PIEZO', 'AGRI')")) // no AGRI on create
    // The MAP application parameters are copied into the new user's parameters.
    assertEquals("defaultMapXCoordinate=2.5,defaultMapYCoordinate=47", value("select string_agg(parametre || '=' || valeur, ',' " +
      "order by parametre) from utilisateurs_parametres where login = 'job5'"))
  }

  @Test def duplicateUser(): Unit = {
    user("job6src", ", codecontact, isadmin", s", ${contact("name, address, phonetel", "'Src', '1 rue', '0102'")}, '1'")
    exec("insert into utilisateurs_stations values ('job6src', 'PIEZO', 'P1', 'SINGLE')")
    exec("insert into utilisateurs_parametres values ('job6src', 'theme', 'dark', now()), ('job6src', 'defaultMapZoom', '9', now())")
    exec("insert into utilisateurs_habilitations values ('job6src', 'PIEZO'), ('job6src', 'QUALITO')")
    exec("insert into utilisateurs_carto (idtheme, idcouche, visible, login) values (61, 62, true, 'job6src')")
    assertEquals(ok, rpc(USER_DUPLICATE, Json.obj("user" -> "admin", "loginToDuplicate" -> "job6src", "dontSendMail" -> true,
      "duplicateUser" -> Json.obj("login" -> "job6", "email" -> "j6@x.fr", "name" -> "Six"))))
    // The new contact takes the new name and email but keeps the source's address and phone;
    // isadmin is copied and loginmaj is the "user" field.
    assertEquals("Six|j6@x.fr|1 rue|0102|1|admin", value("select c.name || '|' || c.email || '|' || c.address || '|' || c.phonetel || '|' || " +
      "isadmin || '|' || loginmaj from utilisateurs u join contacts c on c.codecontact = u.codecontact where login = 'job6'"))
    initialPasswordIsNotTheLogin("job6")
    // Stations, parameters, habilitations and map layers of the source are each copied to the new
    // login.
    assertEquals("PIEZO P1 SINGLE", value("select typestation || ' ' || codestation || ' ' || modeselection from utilisateurs_stations where login = 'job6'"))
    assertEquals("defaultMapZoom=9,theme=dark", value("select string_agg(parametre || '=' || valeur, ',' order by parametre) from utilisateurs_parametres where login = 'job6'"))
    assertEquals("PIEZO,QUALITO", value("select string_agg(habilitation, ',' order by habilitation) from utilisateurs_habilitations where login = 'job6'"))
    assertEquals("61 62 true", value("select idtheme || ' ' || idcouche || ' ' || visible from utilisateurs_carto where login = 'job6'"))
  }

  @Test def updateUserAndItsContact(): Unit = {
    val c = contact("name, address", "'Old', '7 rue'")
    user("job7", ", codecontact", s", $c")
    user("job7b")
    assertEquals(ok, rpc(USER_UPDATED, Json.obj("updateLogin" -> "admin", "data" -> Json.obj("login" -> "job7", "contactName" -> "New",
      "contactCode" -> c.toInt, "contactEmail" -> "j7@x.fr", "contactMobile" -> "06", "isAdmin" -> "1", "labo" -> "1"))))
     // The existing contact is updated in place: same code, address kept, new name, email and
     // mobile.
     assertEquals(s"New|j7@x.fr|06|7 rue|1|1|admin|$c", value("select c.name || '|' || c.email || '|' || c.mobile || '|' || c.address || '|' || " +
      "isadmin || '|' || labo || '|' || loginmaj || '|' || u.codecontact from utilisateurs u join contacts c on c.codecontact = u.codecontact where login = 'job7'"))
    assertEquals(ok, rpc(USER_UPDATED, Json.obj("updateLogin" -> "admin", "data" -> Json.obj("login" -> "job7b", "contactName" -> "Created",
      "contactEmail" -> "j7b@x.fr"))))
    // A user with no contact gets a new contact from contactName and contactEmail.
    assertEquals("Created|j7b@x.fr", value("select c.name || '|' || c.email from utilisateurs u join contacts c on c.codecontact = u.codecontact where login = 'job7b'"))
  }

  @Test def deleteUserAndItsLayers(): Unit = {
    user("job8")
    exec("insert into utilisateurs_habilitations values ('job8', 'PIEZO')")
    exec("insert into utilisateurs_stations values ('job8', 'PIEZO', 'P8', 'SINGLE')")
    exec("insert into utilisateurs_carto (idtheme, idcouche, login) values (81, 82, 'job8')")
    exec("insert into utilisateurs_parametres values ('job8', 'defaultMapZoom', '9', now())")
    assertEquals(Json.obj("update" -> 0, "insert" -> 0, "delete" -> 1), rpc(USER_DELETE, Json.obj("login" -> "job8", "user" -> "admin")))
    // The delete must clear the user and its rows in all four related tables, so the sum of the
    // five counts is 0.
    assertEquals(0, count("utilisateurs where login = 'job8'") + count("utilisateurs_habilitations where login = 'job8'") +
      count("utilisateurs_stations where login = 'job8'") + count("utilisateurs_carto where login = 'job8'") +
      count("utilisateurs_parametres where login = 'job8'"))
  }

  @Test def changeAndUpdatePassword(): Unit = {
    user("job9", ", resetpassword", ", '1'")
    // Passwords on this route arrive base64-encoded. After the change, resetpassword is null and
    // shows as empty.
    assertEquals(ok, rpc(USER_CHANGE_PASSWORD, Json.obj("login" -> "job9", "password" -> b64("s3cret"))))
    assertEquals(hash("job9", "s3cret") + "|", value("select passwordhash || '|' || coalesce(resetpassword, '') from utilisateurs where login = 'job9'"))
    user("job9b", ", statut", ", 3")
    assertEquals(ok, rpc(USER_UPDATE_PASSWORD, Json.obj("login" -> "job9b", "password" -> b64("n3w"), "loginMaj" -> "admin")))
    // Update password also sets statut from 3 to 0, sets loginmaj to loginMaj, and gives the
    // account a uuid.
    assertEquals(hash("job9b", "n3w") + "|0|admin|true", value("select passwordhash || '|' || statut || '|' || loginmaj || '|' || (uuid is not null) " +
      "from utilisateurs where login = 'job9b'"))
  }

  @Test def createAquaDBUser(): Unit = {
    // Here the login is an email and passwd is sent in plain text; the hash is built from that
    // login and password.
    assertEquals(ok, rpc(USER_AQUADB_CREATED, Json.obj("login" -> "job10@x.fr", "passwd" -> "pw10", "name" -> "Ten")))
    assertEquals("Ten|job10@x.fr|false|" + hash("job10@x.fr", "pw10"), value("select c.name || '|' || c.email || '|' || applicatif || '|' || passwordhash " +
      "from utilisateurs u join contacts c on c.codecontact = u.codecontact where login = 'job10@x.fr'"))
    // At least one habilitation is granted on creation.
    assertTrue(count("utilisateurs_habilitations where login = 'job10@x.fr'") > 0)
  }

  @Test def keyFigures(): Unit = {
    // The only figure is the user count, sent as text.
    assertEquals(Json.arr(Json.obj("value" -> value("select count(*) from utilisateurs"), "title" -> "users")),
      rpc(USER_KEYFIGURES_ALL_READ, Json.obj()))
    exec("insert into statistiques_utilisateurs (login, datestat, evenement, module) values " +
      "('job15', '2024-05-06 07:08:00', 'LOGIN', 'M'), ('job15', '2024-01-01 08:00:00', 'LOGIN', 'M'), ('job15', '2024-06-01 08:00:00', 'LOGOUT', 'M')")
    // nbAccess counts only LOGIN rows (2 of the 3). lastConnection is the latest LOGIN formatted
    // as dd/MM/yyyy HH:mm.
    assertEquals(Json.arr(Json.obj("value" -> "2", "title" -> "nbAccess"), Json.obj("value" -> "06/05/2024 07:08", "title" -> "lastConnection")),
      rpc(USER_KEYFIGURES, Json.obj("login" -> "job15")))
    // An unknown login gives 0 and an empty date rather than an error.
    assertEquals(Json.arr(Json.obj("value" -> "0", "title" -> "nbAccess"), Json.obj("value" -> "", "title" -> "lastConnection")),
      rpc(USER_KEYFIGURES, Json.obj("login" -> "job15none")))
  }

  @Test def countByTypCountsAccountsNotYetEnded(): Unit = {
    // Counts are compared before and after, so rows from other tests cancel out.
    def counts = app.injector.instanceOf[KeyFigureDao].getCountByTyp().map(c => c.typ -> c.nb).toMap
    val before = counts
    val c = contact("email", "'kf@x.fr'")
    exec(s"insert into utilisateurs (login, codecontact, labo, datefin) values ('kf_ends', $c, '1', now() + interval '1 year')")
    exec(s"insert into utilisateurs (login, codecontact, consultant, datefin) values ('kf_ended', $c, '1', now() - interval '1 year')")
    val after = counts
    // labo is counted as technicien and consultant as consultant. The account whose datefin is
    // already past is not counted, so the deltas are (1, 0).
    assertEquals((1, 0), (after("technicien") - before("technicien"), after("consultant") - before("consultant")))
  }

  @Test def unreadableMessagesGetTheHandlersErrorReply(): Unit = {
    // A body missing a required field gets 400; key figures without a login give 500.
    assertEquals(err(400), rpc(USER_READ, Json.obj("id" -> 1)))
    assertEquals(err(400), rpc(USER_DELETE, Json.obj("login" -> "x")))
    assertEquals(err(400), rpc(USER_CREATED, Json.obj("data" -> Json.obj("login" -> "x"))))
    assertEquals(err(400), rpc(USER_UPDATED, Json.obj("updateLogin" -> "admin")))
    assertEquals(err(400), rpc(USER_CHANGE_PASSWORD, Json.obj("login" -> "x")))
    assertEquals(err(400), rpc(USER_AQUADB_CREATED, Json.obj("login" -> "x")))
    assertEquals(err(500), rpc(USER_KEYFIGURES, Json.obj()))
  }

  @Test def unknownUserGives404AndTakenLoginGives409(): Unit = {
    assertEquals(err(404), rpc(USER_READ, Json.obj("login" -> "nobody")))
    assertEquals(err(404), rpc(USER_DELETE, Json.obj("login" -> "nobody", "user" -> "admin")))
    assertEquals(err(404), rpc(USER_UPDATED, Json.obj("updateLogin" -> "admin", "data" -> Json.obj("login" -> "nobody", "contactName" -> "N"))))
    assertEquals(err(404), rpc(USER_CHANGE_PASSWORD, Json.obj("login" -> "nobody", "password" -> b64("p"))))
    assertEquals(err(404), rpc(USER_UPDATE_PASSWORD, Json.obj("login" -> "nobody", "password" -> b64("p"))))
    assertEquals(err(404), rpc(USER_DUPLICATE, Json.obj("user" -> "admin", "loginToDuplicate" -> "nobody",
      "duplicateUser" -> Json.obj("login" -> "nobody2", "email" -> "n@x.fr", "name" -> "N"))))
    // No 404 case created a user row.
    assertEquals(0, count("utilisateurs where login like 'nobody%'"))
    user("taken")
    val contacts = count("contacts")
    assertEquals(err(409), rpc(USER_CREATED, Json.obj("updateLogin" -> "admin", "data" -> Json.obj("login" -> "taken", "email" -> "t@x.fr", "name" -> "T"))))
    assertEquals(err(409), rpc(USER_AQUADB_CREATED, Json.obj("login" -> "taken", "passwd" -> "p", "name" -> "T")))
    assertEquals(err(409), rpc(USER_DUPLICATE, Json.obj("user" -> "admin", "loginToDuplicate" -> "taken",
      "duplicateUser" -> Json.obj("login" -> "taken", "email" -> "t@x.fr", "name" -> "T"))))
    // No 409 case left a new contact behind.
    assertEquals(contacts, count("contacts"))
  }
}
