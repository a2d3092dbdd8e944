// Stand-in for the platform's outside library (fr.aquasys.daeau.torlelor), which cannot be had here:
// the client of the licence server. That server cannot be had, so this stand-in ALWAYS REFUSES the
// licence: getSIEauLicence() throws on every call. No setting, key, date or argument can make it
// pass, and nothing here may be changed to let it pass.
package fr.aquasys.daeau.torlelor

/** A granted licence: the instance id the statistics are pushed under. Never built by this stand-in. */
case class Licence(instanceId: Int)

class SIEauLicenceRPC {
  def getSIEauLicence(): Licence = throw new IllegalStateException("Licence refused: no licence server grants one here")
}
