/*
 * Drives the settings routes of the running service over rpc: bookmarks, saved and ad hoc filters,
 * user parameters, module parameters found by url, application parameters and panel views. Each
 * test seeds rows with exec, sends requests with a UserRouting key, and checks both the JSON reply
 * and the tables through value. The schema is shared by every test in the JVM, so each test keeps
 * to its own login or module prefix (set_…, SETF, SETR, SETS) and counts only its own rows. Within
 * a test the calls run in order, because each one reads what the one before it wrote.
 */
package jobs

import constants.UserViewConstant
import fr.aquasys.rabbitmq.api.constant.UserRouting._
import org.junit.Assert._
import org.junit.Test
import play.api.libs.json._
import support.Service._

/** Bookmarks, filters, user / module / application parameters, user views. */
class SettingsJobsTest {

  /**
   * The reply must be a JSON array of objects; an error object such as {"error": 400} makes as
   * throw, which fails the test.
   */
  private def list(key: String, body: JsValue) = rpc(key, body).as[Seq[JsObject]]
  /**
   * Maps each row's "parameter" to its optional "value", so a missing or null value gives None. A
   * repeated parameter name collapses to one key, so tests that count duplicates use the raw list
   * instead.
   */
  private def pairs(os: Seq[JsObject]) = os.map(o => (o \ "parameter").as[String] -> (o \ "value").asOpt[String]).toMap

  /**
   * The bookmark is created, read back and deleted using the same object. The final count shows
   * that the delete removed the row from utilisateurs_favoris.
   */
  @Test def bookmarksCreateListDelete(): Unit = {
    val b = Json.obj("login" -> "set_bm", "identifiant" -> "B1", "stationType" -> "piezometry")
    assertEquals(Json.obj("status" -> 200, "insert" -> 1), rpc(USER_BOOKMARK_CREATE, b))
    assertEquals(Json.arr(b), rpc(USER_BOOKMARKS_READ, Json.obj("login" -> "set_bm")))
    assertEquals(Json.obj("status" -> 200, "delete" -> 1), rpc(USER_BOOKMARK_DELETE, b))
    assertEquals("0", value("select count(*) from utilisateurs_favoris where login = 'set_bm'"))
  }

  @Test def filtersCreateUpdateListUsersDelete(): Unit = {
    // One admin ('1') and one plain user ('0'), because USER_FILTERS_ALL_READ shapes its reply by
    // isadmin.
    exec("insert into utilisateurs (login, isadmin) values ('set_fadmin', '1'), ('set_fuser', '0')")
    val f = Json.obj("module" -> "SETF", "name" -> "f1", "login" -> "set_fadmin", "filterSelection" -> "select 1",
      "link_parameters" -> Json.arr(), "link_users" -> Json.arr("set_fuser"))
    // The new filter's code comes back as id 1. The update then sends it as codeList, and the
    // table lookup reads it as codeliste.
    assertEquals(Json.obj("update" -> 0, "insert" -> 1, "delete" -> 0, "id" -> 1), rpc(USER_FILTERS_CREATE, f))
    assertEquals(Json.obj("update" -> 1, "insert" -> 0, "delete" -> 0),
      rpc(USER_FILTERS_UPDATE, f ++ Json.obj("codeList" -> 1, "name" -> "f2")))
    assertEquals("f2", value("select nom from filtres where module = 'SETF' and codeliste = 1"))
    // The rights list is the logins given in link_users when the filter was created.
    assertEquals(Json.arr("set_fuser"), rpc(USER_FILTER_RIGHT_ALL_READ, Json.obj("module" -> "SETF", "code" -> "1")))
    val admin = list(USER_FILTERS_ALL_READ, Json.obj("login" -> "set_fadmin"))
    // The owner, an admin, gets the SQL text of the filter in filterSelection.
    assertEquals(Seq(JsString("select 1")), admin.map(o => (o \ "filterSelection").get))
    val granted = list(USER_FILTERS_ALL_READ, Json.obj("login" -> "set_fuser"))
    // The granted non-admin gets exactly module, codeList, name and owner login, with no
    // filterSelection field.
    assertEquals(Seq(Json.obj("module" -> "SETF", "codeList" -> 1, "name" -> "f2", "login" -> "set_fadmin")), granted)
    assertEquals(Json.obj("update" -> 0, "insert" -> 0, "delete" -> 1),
      rpc(USER_FILTERS_DELETE, Json.obj("module" -> "SETF", "code" -> "1")))
    // The delete must clear both the filter row and its user links; the two counts must add up to
    // 0.
    assertEquals("0", value("select (select count(*) from filtres where module = 'SETF') + " +
      "(select count(*) from filtres_utilisateurs where module = 'SETF')"))
  }

  @Test def filtersRunSavedTemporaryAndRaw(): Unit = {
    exec("insert into utilisateurs (login, isadmin) values ('set_radmin', '1'), ('set_rx', '0')")
    // The stored filter has a {p} placeholder and a stored default parameter list whose value
    // matches both seeded logins.
    exec("insert into filtres values ('SETR', 1, 'r', 'set_radmin', " +
      "'select login from utilisateurs where login like {p} order by login', '[{\"name\":\"p\",\"value\":\"set_r%\"}]')")
    val saved = Json.obj("module" -> "SETR", "code" -> "1")
    val p = Json.arr(Json.obj("name" -> "p", "value" -> "set_rx"))
    // Without parameters, the stored default applies: both logins come back, ordered by login.
    assertEquals(Json.arr("set_radmin", "set_rx"), rpc(USER_FILTER_EXECUTE_READ, saved))
    // Parameters sent with the request replace the stored ones: p = set_rx leaves one login.
    assertEquals(Json.arr("set_rx"), rpc(USER_FILTER_EXECUTE_READ, saved ++ Json.obj("parameters" -> p)))
    assertEquals(Json.arr("set_rx"), rpc(USER_FILTER_TMP_READ, Json.obj("login" -> "set_radmin",
      "request" -> "select login from utilisateurs where login = {p}", "parameters" -> p), user = "set_radmin"))
    // The raw list route returns each row as an object keyed by column name, with values as text
    // (isadmin "0").
    assertEquals(Json.arr(Json.obj("login" -> "set_rx", "isadmin" -> "0")), rpc(USER_FILTER_LIST_READ,
      Json.obj("login" -> "set_radmin", "request" -> "select login, isadmin from utilisateurs\nwhere login = 'set_rx'"), user = "set_radmin"))
  }

  @Test def userParametersCreateUpdateDeleteReplaceRead(): Unit = {
    def p(n: String, v: String) = Json.obj("login" -> "set_up", "parameter" -> n, "value" -> v)
    // Create reports insert 1, while update on an existing name reports update 1.
    assertEquals(Json.obj("update" -> 0, "insert" -> 1), rpc(USER_PARAMETER_CREATE, p("a", "1")))
    assertEquals(Json.obj("update" -> 1, "insert" -> 0), rpc(USER_PARAMETER_UPDATE, p("a", "2")))
    // Update of a name that does not exist yet inserts it, so the table then holds a=2 and b=3.
    assertEquals(Json.obj("update" -> 0, "insert" -> 1), rpc(USER_PARAMETER_UPDATE, p("b", "3")))
    assertEquals("a=2,b=3", value("select string_agg(parametre || '=' || valeur, ',' order by parametre) " +
      "from utilisateurs_parametres where login = 'set_up'"))
    // The delete count is reported under "update".
    assertEquals(Json.obj("update" -> 1, "insert" -> 0),
      rpc(USER_PARAMETER_DELETE, Json.obj("login" -> "set_up", "parameter" -> "b")))
    // The reply counts 2 inserts and 2 updates, but afterwards only c=4 is stored for set_up: a is
    // gone and passwordPolicy is not kept.
    assertEquals(Json.obj("insert" -> 2, "update" -> 2), rpc(USER_PARAMETER_ALL_UPDATE,
      Json.obj("login" -> "set_up", "data" -> Json.arr(p("c", "4"), p("passwordPolicy", "x")))))
    assertEquals("c=4", value("select string_agg(parametre || '=' || valeur, ',') from utilisateurs_parametres where login = 'set_up'"))
    val read = pairs(list(USER_PARAMETERS_READ, Json.obj("login" -> "set_up")))
    assertEquals(Some("4"), read("c"))
    // A parameter never stored still comes back, with its default value NON.
    assertEquals(Some("NON"), read("dontSendMailOnCreateUser"))
  }

  @Test def userParameterRulesAndMergeWithDefaults(): Unit = {
    exec("insert into utilisateurs_parametres (login, parametre, valeur) values ('set_mg', 'dontSendMailOnCreateUser', 'OUI'), " +
      "('set_mg', 'supportMailAddress', ''), ('set_mg', 'own', 'x')")
    // a stored value wins over the default, an empty stored value gives way to it, every parameter once
    val read = list(USER_PARAMETERS_READ, Json.obj("login" -> "set_mg"))
    assertEquals(Map("dontSendMailOnCreateUser" -> Some("OUI"), "supportMailAddress" -> Some("support@mail.example"),
      "own" -> Some("x"), "defaultMapXCoordinate" -> None, "defaultMapYCoordinate" -> None, "defaultMapZoom" -> None,
      "passwordPolicy" -> None), pairs(read))
    // Seven rows: the three stored names plus the four defaults not overridden, each name once.
    assertEquals(7, read.size)
    // creating an existing parameter is refused, deleting a missing one is not found
    assertEquals(Json.obj("error" -> 401), rpc(USER_PARAMETER_CREATE,
      Json.obj("login" -> "set_mg", "parameter" -> "own", "value" -> "y")))
    assertEquals(Json.obj("error" -> 404), rpc(USER_PARAMETER_DELETE, Json.obj("login" -> "set_mg", "parameter" -> "none")))
    // The refused create left the stored value unchanged.
    assertEquals("x", value("select valeur from utilisateurs_parametres where login = 'set_mg' and parametre = 'own'"))
    // a stored name in another letter case replaces the default, once
    exec("insert into utilisateurs_parametres (login, parametre, valeur) values ('set_mg2', 'DONTSENDMAILONCREATEUSER', 'OUI')")
    // Exactly one row matches the name case-insensitively, and it carries the stored value, not
    // the default.
    assertEquals(Seq("OUI"), list(USER_PARAMETERS_READ, Json.obj("login" -> "set_mg2"))
      .filter(o => (o \ "parameter").as[String].equalsIgnoreCase("dontSendMailOnCreateUser")).map(o => (o \ "value").as[String]))
    // A body without login is rejected with 400.
    assertEquals(Json.obj("error" -> 400), rpc(USER_PARAMETERS_READ, Json.obj("id" -> 1)))
  }

  @Test def moduleParametersByUrlAndApplicativeParameters(): Unit = {
    // set_app is applicative with a token and an end date; set_human is neither.
    exec("insert into utilisateurs (login, applicatif, token, datefin) values ('set_app', true, 'tok1', '2030-01-02'), " +
      "('set_human', false, null, null)")
    exec("insert into utilisateurs_parametres (login, parametre, valeur) values ('set_app', 'url', 'http://set.example/m'), " +
      "('set_app', 'k', 'v'), ('set_human', 'k', 'h')")
    // The lookup returns the parameters of the login whose "url" parameter equals the given url,
    // plus a token row taken from the user's token column.
    val byUrl = list(USER_PARAMETERS_MODULE_READ, Json.obj("url" -> "http://set.example/m"))
    // Only set_app's k=v appears, not set_human's k=h.
    assertEquals(Map("url" -> Some("http://set.example/m"), "k" -> Some("v"), "token" -> Some("tok1")), pairs(byUrl))
    assertEquals(Set("set_app"), byUrl.map(o => (o \ "login").as[String]).toSet)
    // The last row's updateDate starts with the account's datefin.
    assertTrue((byUrl.last \ "updateDate").as[String].startsWith("2030-01-02"))
    val applicative = list(USER_APPLICATIVE_PARAMETERS_ALL_READ, Json.obj()).map(o => (o \ "login").as[String])
    // set_app appears once per stored parameter (url and k), and the non-applicative user not at
    // all.
    assertEquals(2, applicative.count(_ == "set_app"))
    assertFalse(applicative.contains("set_human"))
  }

  @Test def applicationParametersReadInsertUpdate(): Unit = {
    def p(n: String, v: String) = Json.obj("module" -> "SETS", "parameter" -> n, "value" -> v)
    val key = Json.obj("module" -> "SETS", "parameter" -> "supportMailAddress")
    // Reading a missing (SETS, supportMailAddress) returns the default value and also stores it,
    // as the next table check shows.
    assertEquals(p("supportMailAddress", "support@mail.example"), rpc(SIEAU_PARAMETER_READ, key))
    assertEquals("support@mail.example", value("select valeur from parametres_application where module = 'SETS'"))
    assertEquals(Json.obj("update" -> 1), rpc(SIEAU_PARAMETER_UPDATE, p("supportMailAddress", "a@b.example")))
    assertEquals(p("supportMailAddress", "a@b.example"), rpc(SIEAU_PARAMETER_READ, key))
    // The two new parameters are inserted, and each row written counts: 2.
    assertEquals(Json.obj("update" -> 2), rpc(SIEAU_PARAMETERS_UPDATE, Json.arr(p("p1", "1"), p("p2", "2"))))
    // ALL_READ is filtered to SETS and comes back ordered by parameter name.
    assertEquals(Seq(p("p1", "1"), p("p2", "2"), p("supportMailAddress", "a@b.example")),
      list(SIEAU_PARAMETER_ALL_READ, Json.obj()).filter(o => (o \ "module").as[String] == "SETS"))
  }

  @Test def userViewsFallBackToGenericThenDefaults(): Unit = {
    // Generic rows (login null) are removed first, so the first reads fall back to
    // UserViewConstant's defaults.
    exec("delete from utilisateurs_vues where login is null")
    val who = Json.obj("user" -> "set_view")
    def v(panel: String, visible: Boolean) = Json.obj("panel" -> panel, "visible" -> visible)
    assertEquals(Json.toJson(UserViewConstant.getUserView()), rpc(USER_VIEW_READ, who))
    assertEquals(Json.toJson(UserViewConstant.getUserView()), rpc(USER_VIEW_GENERIC_READ, who))
    assertEquals(Json.obj("status" -> 200), rpc(USER_VIEW_GENERIC_UPDATE, Json.obj("data" -> Json.arr(v("map", false)))))
    // The second generic update replaces the first: the earlier map=false row does not survive.
    assertEquals(Json.obj("status" -> 200),
      rpc(USER_VIEW_GENERIC_UPDATE, Json.obj("data" -> Json.arr(v("map", true), v("quality", false)))))
    val generic = Set(v("map", true), v("quality", false))
    assertEquals(generic, list(USER_VIEW_GENERIC_READ, who).toSet)
    // A user with no rows of its own gets the generic rows.
    assertEquals(generic, list(USER_VIEW_READ, who).toSet)
    val mine = v("map", false) + ("login" -> JsString("set_view"))
    assertEquals(Json.obj("status" -> 200),
      rpc(USER_VIEW_UPDATE, Json.obj("login" -> "set_view", "data" -> Json.arr(mine))))
    // Once set_view has its own row, only that row is returned, with no merge with the generic
    // ones.
    assertEquals(Json.arr(mine), rpc(USER_VIEW_READ, who))
    // The user update left the two generic rows in place.
    assertEquals("2", value("select count(*) from utilisateurs_vues where login is null"))
  }

  @Test def duplicateBookmarkAndFilterRequestRights(): Unit = {
    val b = Json.obj("login" -> "set_dup", "identifiant" -> "D1", "stationType" -> "hydrometry")
    assertEquals(Json.obj("status" -> 200, "insert" -> 1), rpc(USER_BOOKMARK_CREATE, b))
    // A second identical bookmark is refused with 409, and the count stays at 1.
    assertEquals(JsNumber(409), (rpc(USER_BOOKMARK_CREATE, b) \ "error").get)
    assertEquals("1", value("select count(*) from utilisateurs_favoris where login = 'set_dup'"))
    exec("insert into utilisateurs (login, isadmin) values ('set_nadmin', '1'), ('set_nuser', '0')")
    // Both raw-request routes must apply the same checks.
    for (k <- Seq(USER_FILTER_TMP_READ, USER_FILTER_LIST_READ)) {
      def req(login: String, r: String) = Json.obj("login" -> login, "request" -> r, "parameters" -> Json.arr())
      // the caller's rights count, not the login named in the request
      assertEquals(Json.obj("error" -> 401), rpc(k, req("set_nadmin", "select 1"), user = "set_nuser"))
      // An admin sending a non-select statement gets 405. The count that follows proves the delete
      // did not run.
      assertEquals(Json.obj("error" -> 405), rpc(k, req("set_nadmin", "delete from utilisateurs where login like 'set_n%'"), user = "set_nadmin"))
    }
    assertEquals("2", value("select count(*) from utilisateurs where login like 'set_n%'"))
  }
}
