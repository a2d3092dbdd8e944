package dao.rpc

/**
  * Links of qualitometers to networks in the station service; injected, no member is called.
  */
class QualitometerNetworkLinkDao
