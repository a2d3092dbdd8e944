package dao.rpc

import javax.inject.Inject

import dao.rpc.ServiceRpc._
import domain.input.LinkStation
import model.GenericStation
import play.api.libs.json.Json

/**
  * Production units of the station service and their linked stations, over RPC; empty on a failure.
  */
class ProductionStationLinkDao @Inject()(rpc: ServiceRpc) {

  def getAll(login: String): Seq[GenericStation] =
    rpc.call[Seq[GenericStation]](STATION_EXCHANGE, PRODUCTION_ALL_READ, Json.obj("login" -> login), login).getOrElse(Seq())

  /**
    * @param flag sent as given (the caller gives Some(true)); the stand-in ignores it
    */
  def getStationLink(id: Int, login: String, flag: Option[Boolean]): Seq[LinkStation] =
    rpc.call[Seq[LinkStation]](STATION_EXCHANGE, PRODUCTION_LINK_READ, Json.obj("id" -> id, "flag" -> flag), login).getOrElse(Seq())
}
