// Starts the stand-ins of the servers that cannot be had here (see README): the referential and
// station services over RabbitMQ, and the HTTP server standing in for Google's OAuth2 token and push
// endpoints and for the account service's /initPassword. It also writes the push service-account
// file of each app named on the command line into ${UPLOAD_DIRECTORY}_DATA, pointing at that server.
package standin

import java.io.File

object StandIns {
  def main(args: Array[String]): Unit = {
    val port = sys.env.getOrElse("STANDIN_PORT", "9100").toInt
    val http = HttpStandIn.start(port)
    val data = new File(sys.env("UPLOAD_DIRECTORY") + "_DATA")
    args.foreach(app => HttpStandIn.writeServiceAccount(data, app, s"http://localhost:${http.port}/token"))
    ReferentialStandIn.start()
    println(s"Stand-ins started (HTTP on port ${http.port})")
  }
}
