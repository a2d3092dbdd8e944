/*
 * Checks the health routes: USER_ZABBIX must report database access OK, and USER_PING must answer
 * status 200.
 */
package jobs

import fr.aquasys.rabbitmq.api.constant.UserRouting
import org.junit.Assert._
import org.junit.Test
import play.api.libs.json.Json
import support.Service._

class HealthTest {

  @Test def healthCheckReadsTheDatabase(): Unit =
    assertEquals(Json.obj("status" -> 200, "acces BDD" -> "OK"), rpc(UserRouting.USER_ZABBIX, Json.obj()))

  @Test def pingAnswersOnItsOwnQueue(): Unit =
    assertEquals(200, (rpc(UserRouting.USER_PING, Json.obj()) \ "status").as[Int])
}
