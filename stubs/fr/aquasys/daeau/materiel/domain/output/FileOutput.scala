// Stand-in for the platform's outside library (fr.aquasys.daeau.materiel), which cannot be had here.
package fr.aquasys.daeau.materiel.domain.output

import play.api.libs.json.{Json, Writes}

/** A file offered for download: its public url, name, size in bytes and last change (epoch ms). */
case class FileOutput(url: String, name: String, size: Long, lastModified: Long)

object FileOutput {
  implicit val writes: Writes[FileOutput] = Json.writes[FileOutput]
}
