package dao.rpc

/**
  * Links of piezometers to networks in the station service; injected, no member is called.
  */
class PiezometerNetworkLinkDao
