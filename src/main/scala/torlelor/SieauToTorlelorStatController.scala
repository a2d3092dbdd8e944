package torlelor

import javax.inject.Inject

import fr.aquasys.daeau.torlelor.{SieauStat, SIEauLicenceRPC}
import it.sauronsoftware.cron4j.Scheduler
import play.api.libs.json.{JsValue, Json}
import play.api.libs.ws.WSClient

import scala.collection.mutable.ListBuffer
import scala.concurrent.Await
import scala.concurrent.duration.DurationInt
import scala.language.postfixOps

class SieauToTorlelorStatController @Inject() (implicit ws: WSClient, SIEauLicenceRPC: SIEauLicenceRPC) {
  /**
   * Stats accumulate here between pushes, guarded by its own lock. The sent ones are removed only
   * after a post accepted with status 200; all are cleared on the first failure.
   */
  val currentStats = ListBuffer[SieauStat]()
  var firstTime = true
  /**
   * Fetched on the first send and kept afterwards, so the licence RPC is retried each run until it
   * succeeds.
   */
  var instanceId : Option[Int] = None

  initCron()

  def initCron(): Unit = {
    val s = new Scheduler
    // push the collected stats every 5 minutes
    s.schedule("*/5 * * * *", new Runnable {
      override def run(): Unit = {
        sendStats()
      }
    })

    s.start()
  }

  def addStats(message: JsValue): Unit =
    message.validate[SieauStat].fold(
      error => println("Error while receiving stat : " + error),
      stat => currentStats.synchronized(currentStats += stat)
    )

  def sendStats(): Unit = {
    try {
      if (instanceId.isEmpty) {
        instanceId = Some(SIEauLicenceRPC.getSIEauLicence().instanceId)
      }

      val sent = currentStats.synchronized(currentStats.toList)
      if(sent.nonEmpty) {
        // Each stat becomes a JSON array, for example [12,"login",1500000000000,"unknown"] when
        // the user is absent.
        val data = sent.map(stat => Json.arr(instanceId.get, stat.action, stat.date.getMillis, stat.user.getOrElse[String]("unknown")))
        val url = "https://stats-portal.example/licences/licenceSIEau/pushStats"
        val response = Await.result(ws.url(url).withRequestTimeout(20 seconds).post(Json.stringify(Json.toJson(data))), 20 seconds)
        // This is reached only after the post returns within 20 seconds. A refused post or a later
        // failure keeps the stats for the next run; stats added meanwhile stay.
        if (response.status == 200) currentStats.synchronized(currentStats.remove(0, sent.size))
      }
    } catch {
      case e: Throwable =>
        // Only the first failure is logged and drops the buffer. Later failures are silent and
        // keep stats.
        if(firstTime) {
          println("Can't get licences and instanceId from Torlelor")
          e.printStackTrace()
          firstTime = false
          currentStats.synchronized(currentStats.clear)
        }
    }
  }
}
