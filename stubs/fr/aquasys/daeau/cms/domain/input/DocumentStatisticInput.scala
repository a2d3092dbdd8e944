// Stand-in for the platform's outside library (fr.aquasys.daeau.cms), which cannot be had here.
package fr.aquasys.daeau.cms.domain.input

/** A document consultation: value is the document's name, documentId its id when known. */
case class DocumentStatisticInput(login: String, module: String, value: Option[String], documentId: Option[Int])
