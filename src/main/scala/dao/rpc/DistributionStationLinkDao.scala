package dao.rpc

import javax.inject.Inject

import dao.rpc.ServiceRpc._
import domain.input.LinkStation
import model.GenericStation
import play.api.libs.json.Json

/**
  * Distribution units of the station service and their linked stations, over RPC; empty on a failure.
  */
class DistributionStationLinkDao @Inject()(rpc: ServiceRpc) {

  def getAll(login: String): Seq[GenericStation] =
    rpc.call[Seq[GenericStation]](STATION_EXCHANGE, DISTRIBUTION_ALL_READ, Json.obj("login" -> login), login).getOrElse(Seq())

  def getStationLink(id: Int, login: String): Seq[LinkStation] =
    rpc.call[Seq[LinkStation]](STATION_EXCHANGE, DISTRIBUTION_LINK_READ, Json.obj("id" -> id), login).getOrElse(Seq())
}
