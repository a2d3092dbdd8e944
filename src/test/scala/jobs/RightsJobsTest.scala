/*
 * Tests of the rights routes: habilitations, module access, the list of application habilitations,
 * map layer assignment, stored stations, and the station availability and rights checks. Each test
 * seeds tables with exec under rh_ logins and ids, calls a route with rpc, and compares the JSON
 * reply and, where the route writes, the stored rows read with value.
 */
package jobs

import fr.aquasys.rabbitmq.api.constant.ApplicationHabilitationRouting.HABILITATION_ALL_READ
import fr.aquasys.rabbitmq.api.constant.UserRouting._
import org.junit.Assert._
import org.junit.Test
import play.api.libs.json._
import support.Service._

/** Habilitations, module access, map layers and station rights. */
class RightsJobsTest {

  /**
   * Habilitations of a login as one sorted comma string; null when it has none, since string_agg
   * over no rows gives null.
   */
  private def habs(login: String) =
    value(s"select string_agg(habilitation, ',' order by habilitation) from utilisateurs_habilitations where login = '$login'")

  /**
   * Piezometer availability of a login in a module, WEB by default; the reply lists station codes,
   * ALL or FORBIDEN.
   */
  private def avail(login: String, module: String = "WEB") =
    rpc(USER_SITE_AVAILABLE, Json.obj("login" -> login, "stationType" -> "PIEZO", "module" -> module))

  /**
   * The reply tells whether the login may see the station with that code and whether the code
   * exists.
   */
  private def rights(login: String, code: String) =
    rpc(USER_SITE_HAS_RIGHTS, Json.obj("user" -> login, "stationType" -> "piezometry", "module" -> "WEB", "code" -> code))

  @Test def habilitationsOfAUser(): Unit = {
    exec("""insert into utilisateurs (login) values ('rh_h1'); insert into utilisateurs_habilitations values ('rh_h1', 'HYDRO');
      insert into utilisateurs (login, applicatif) values ('rh_happ', true);
      insert into utilisateurs_habilitations values ('rh_happ', 'PIEZO'), ('rh_happ', 'QUALITO')""")
    // The update leaves the login holding exactly the given codes; the earlier HYDRO row is gone.
    assertEquals(Json.obj("insert" -> 2, "update" -> 2),
      rpc(USER_HABILITATION_UPDATE, Json.obj("login" -> "rh_h1", "habilitations" -> Seq("PIEZO", "rh_happ"))))
    assertEquals("PIEZO,rh_happ", habs("rh_h1"))
    assertEquals(Set("PIEZO", "rh_happ"),
      (rpc(USER_HABILITATION_READ, Json.obj("login" -> "rh_h1")) \\ "habilitation").map(_.as[String]).toSet)
    // for the module of an applicative user: the applicative user's habilitations that the user also holds
    assertEquals(Json.arr(Json.obj("login" -> "rh_happ", "habilitation" -> "PIEZO")),
      rpc(USER_OBSERVATORY_HABILITATION_READ, Json.obj("login" -> "rh_h1"), module = "rh_happ"))
    // a user with only the access rows (as the module access update grants them) gets all of the applicative user's habilitations
    exec("insert into utilisateurs (login) values ('rh_h2'); insert into utilisateurs_habilitations values ('rh_h2', 'rh_happ'), ('rh_h2', 'OBSERVATORY')")
    // rh_h2 holds no PIEZO or QUALITO itself, yet gets both through the access row for rh_happ.
    assertEquals(Set("PIEZO", "QUALITO"),
      (rpc(USER_OBSERVATORY_HABILITATION_READ, Json.obj("login" -> "rh_h2"), module = "rh_happ") \\ "habilitation").map(_.as[String]).toSet)
  }

  @Test def moduleAccess(): Unit = {
    exec("""insert into utilisateurs (login) values ('rh_m1'), ('rh_m2'); insert into utilisateurs (login, applicatif) values ('rh_mapp', true);
      insert into utilisateurs_habilitations values ('rh_m1', 'RHMOD'), ('rh_mapp', 'RHAPPMOD'), ('rh_mapp', 'RH_X'), ('rh_mapp', 'rh_y')""")
    // Granting RHMOD to rh_m2 takes it from every other login, so rh_m1 loses its only row; the
    // reply is 1 here.
    assertEquals(JsNumber(1), rpc(USER_MODULE_HABILITATION_UPDATE, Json.obj("module" -> "RHMOD", "logins" -> Seq("rh_m2"))))
    assertNull(habs("rh_m1"))
    // Besides RHMOD, rh_m2 also receives OBSERVATORY.
    assertEquals("OBSERVATORY,RHMOD", habs("rh_m2"))
    assertEquals(Seq("rh_m2"), (rpc(USER_MODULE_HABILITATION_READ, Json.obj("module" -> "RHMOD")) \\ "login").map(_.as[String]))
    // module access of applicative users: codes without '_' ending in an uppercase letter
    assertEquals(Seq(Json.obj("login" -> "rh_mapp", "habilitation" -> "RHAPPMOD")),
      rpc(USER_MODULE_HABILITATION_ALL_READ, Json.obj()).as[Seq[JsObject]].filter(h => h("login") == JsString("rh_mapp")))
  }

  @Test def allApplicationHabilitations(): Unit = {
    exec("insert into utilisateurs (login, applicatif) values ('rh_aapp', true)")
    val all = rpc(HABILITATION_ALL_READ, Json.obj()).as[Seq[JsObject]]
    // 130 fixed entries plus two per applicative user, one in OBSERVATORY and one in AQUADB, whose
    // code and label are the login.
    assertEquals(130 + 2 * value("select count(*) from utilisateurs where applicatif").toInt, all.size)
    Seq("OBSERVATORY", "AQUADB").foreach(m => assertTrue(all.contains(Json.obj("module" -> m, "code" -> "rh_aapp", "label" -> "rh_aapp"))))
    // Fixed entries carry an empty label.
    assertTrue(all.contains(Json.obj("module" -> "PIEZO", "code" -> "PIEZO_ALL", "label" -> "")))
  }

  @Test def mapLayers(): Unit = {
    // Theme 9101 links layers 1 and 2; rh_l1 already has layer 1, and a row without login holds
    // layer 5 of the theme.
    exec("""insert into carto_couches_liens values (9101, 1), (9101, 2);
      insert into utilisateurs_carto (idtheme, idcouche, login) values (9101, 1, 'rh_l1'), (9101, 5, null)""")
    // Two logins times two linked layers gives 4; rh_l1's earlier row is replaced, and the row
    // without login stays, giving 5 rows for the theme.
    assertEquals(JsNumber(4), rpc(USER_THEME_ASSIGN, Json.obj("themeId" -> 9101, "logins" -> Seq("rh_l1", "rh_l2"))))
    assertEquals("5", value("select count(*) from utilisateurs_carto where idtheme = 9101"))
    val l1 = rpc(USER_LAYER_READ, Json.obj("login" -> "rh_l1")).as[Seq[JsObject]]
    assertEquals(Seq(1, 2), l1.map(l => (l \ "layerId").as[Int]).sorted)
    // Each assigned layer comes back visible and as a resource.
    assertTrue(l1.forall(l => (l \ "themeId").as[Int] == 9101 && (l \ "visibility").as[Boolean] && (l \ "resource").as[Boolean]))
    // The all-read includes the row without login, so 5 rows of theme 9101 are counted.
    assertEquals(5, rpc(USER_LAYER_ALL_READ, Json.obj()).as[Seq[JsObject]].count(l => (l \ "themeId").asOpt[Int].contains(9101)))
  }

  @Test def stationsOfAUser(): Unit = {
    exec("""insert into aep_unites_prod values (9201, 'UP_RH'); insert into aep_udi values (9202, 'UDI_RH');
      insert into liens_unites_stations values ('PRODUCTION', 9201, 1, '501', 'P501', null), ('PRODUCTION', 9201, 7, '503', null, null),
        ('DISTRIBUTION', 9202, 3, '601', null, null), ('PRODUCTION', 9201, 2, null, null, null), ('DISTRIBUTION', 9202, 4, null, null, null);
      insert into utilisateurs_stations values ('rh_s1', 'HYDRO', '9', 'SINGLE')""")
    def st(t: String, c: String) = Json.obj("login" -> "rh_s1", "stationType" -> t, "stationCode" -> c, "mode" -> "SINGLE")
    // links without a station are left out; the counts are those of the rows stored
    assertEquals(Json.obj("insert" -> 4, "update" -> 4), rpc(USER_STATION_UPDATE, Json.obj("login" -> "rh_s1",
      "stations" -> Json.arr(st("PRODUCTION", "9201"), st("DISTRIBUTION", "9202"), st("PIEZO", "501")))))
    // Four pairs result: the three given stations and 601 reached through the distribution unit's
    // link; 501, given directly and also linked, is stored once, and the earlier HYDRO row is
    // replaced.
    val expected = Set(("DISTRIBUTION", "9202"), ("PIEZO", "501"), ("PRODUCTION", "9201"), ("QUALITO", "601"))
    assertEquals(expected.map { case (t, c) => s"$t:$c" }.toSeq.sorted.mkString(","),
      value("select string_agg(typestation || ':' || codestation, ',' order by typestation) from utilisateurs_stations where login = 'rh_s1'"))
    assertEquals(expected, rpc(USER_STATION_READ, Json.obj("login" -> "rh_s1")).as[Seq[JsObject]]
      .map(s => ((s \ "stationType").as[String], (s \ "stationCode").as[String])).toSet)
  }

  @Test def stationsAUserMaySee(): Unit = {
    exec("""insert into utilisateurs (login, codeproducteur) values ('rh_v1', 9401);
      insert into utilisateurs_habilitations values ('rh_v1', 'PIEZO'), ('rh_v1', 'QUALITO'), ('rh_v1', 'QUALITO_ALL');
      insert into utilisateurs_stations values ('rh_v1', 'PIEZO', '11', 'SINGLE');
      insert into stations_contributeurs values ('PIEZO', '13', 9401), ('PIEZO', '14', 9402);
      insert into utilisateurs_contributeurs values ('rh_v1', 9402);
      insert into reseaux_stations values ('RH_NET', 'PIEZO', '12'); insert into utilisateurs_reseaux values ('rh_v1', 'RH_NET')""")
    // Order matters: the direct station, the producer's, the contributor's, then the network's.
    val piezos = Json.arr("11", "13", "14", "12")
    assertEquals(piezos, avail("rh_v1"))
    val all = rpc(USER_ALL_SITE_AVAILABLE, Json.obj("login" -> "rh_v1", "module" -> "WEB"))
    assertEquals(piezos, (all \ "piezometers").get)
    // QUALITO_ALL gives ALL; without any HYDRO habilitation the reply is FORBIDEN.
    assertEquals(Json.arr("ALL"), (all \ "qualitometers").get)
    assertEquals(Json.arr("FORBIDEN"), (all \ "hydrometricStations").get)
  }

  @Test def rightsOnOneStation(): Unit = {
    exec("""insert into utilisateurs (login) values ('rh_r1'); insert into utilisateurs_habilitations values ('rh_r1', 'PIEZO');
      insert into utilisateurs_stations values ('rh_r1', 'PIEZO', '9301', 'SINGLE');
      insert into piezometres values (9301, 'BSS_RH_1'), (9302, 'BSS_RH_2')""")
    assertEquals(Json.obj("hasRights" -> true, "exists" -> true), rights("rh_r1", "BSS_RH_1"))
    assertEquals(Json.obj("hasRights" -> false, "exists" -> true), rights("rh_r1", "BSS_RH_2"))
    // A code matching no piezometer gives exists false while hasRights stays true.
    assertEquals(Json.obj("hasRights" -> true, "exists" -> false), rights("rh_r1", "BSS_RH_NONE"))
  }

  @Test def availabilityForAdminAllHabilitationAndWithout(): Unit = {
    exec("""insert into utilisateurs (login, isadmin) values ('rh_adm', '1'), ('rh_all', '0'), ('rh_none', '0');
      insert into utilisateurs_habilitations values ('rh_adm', 'PIEZO'), ('rh_all', 'PIEZO'), ('rh_all', 'PIEZO_ALL'), ('rh_none', 'QUALITO');
      insert into piezometres values (9303, 'BSS_RH_3')""")
    // An admin gets ALL in WEB; so does a holder of PIEZO_ALL.
    assertEquals(Json.arr("ALL"), avail("rh_adm"))
    assertEquals(Json.arr("ALL"), avail("rh_all"))
    // A login without PIEZO, or unknown, gets FORBIDEN.
    assertEquals(Json.arr("FORBIDEN"), avail("rh_none"))
    assertEquals(Json.arr("FORBIDEN"), avail("rh_unknown"))
    // outside the admin modules, an admin without an applicative user of the module gets nothing
    assertEquals(Json.arr("FORBIDEN"), avail("rh_adm", "RHAPP"))
    // PIEZO_ALL grants rights on any piezometer; a login without PIEZO has none although the
    // station exists.
    assertEquals(Json.obj("hasRights" -> true, "exists" -> true), rights("rh_all", "BSS_RH_3"))
    assertEquals(Json.obj("hasRights" -> false, "exists" -> true), rights("rh_none", "BSS_RH_3"))
  }

  @Test def applicativeModuleLimitsTheStations(): Unit = {
    exec("""insert into utilisateurs (login) values ('rh_cu'); insert into utilisateurs (login, applicatif) values ('rh_capp', true);
      insert into utilisateurs_habilitations values ('rh_cu', 'PIEZO'), ('rh_cu', 'rh_capp'), ('rh_capp', 'PIEZO');
      insert into utilisateurs_stations values ('rh_cu', 'PIEZO', '22', 'SINGLE'), ('rh_cu', 'PIEZO', '23', 'SINGLE'),
        ('rh_capp', 'PIEZO', '21', 'SINGLE'), ('rh_capp', 'PIEZO', '22', 'SINGLE')""")
    // In the applicative module the user sees only its stations the applicative user also holds:
    // 22 of 22 and 23.
    assertEquals(Json.arr("22"), avail("rh_cu", "rh_capp"))
    exec("insert into utilisateurs_habilitations values ('rh_capp', 'PIEZO_ALL')")
    // Once the applicative user holds PIEZO_ALL, the user's own stations 22 and 23 all pass.
    assertEquals(Json.arr("22", "23"), avail("rh_cu", "rh_capp"))
  }

  @Test def badMessagesGetError400(): Unit = {
    val error = Json.obj("error" -> 400)
    // Bodies missing the habilitations, the themeId or the station code each get error 400.
    assertEquals(error, rpc(USER_HABILITATION_UPDATE, Json.obj("login" -> "rh_e1")))
    assertEquals(error, rpc(USER_THEME_ASSIGN, Json.obj("logins" -> Seq("rh_e1"))))
    assertEquals(error, rpc(USER_SITE_HAS_RIGHTS, Json.obj("user" -> "rh_e1", "module" -> "WEB")))
  }
}
