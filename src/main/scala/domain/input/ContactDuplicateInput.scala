/*
 * Holds a set of optional contact attributes and converts it to and from JSON through a format
 * defined in its companion object. Every field is an Option defaulting to None, so a caller can
 * build an instance by naming only the attributes it has. The same format both reads and writes,
 * so a field added to the case class takes part in both directions with no further change. The
 * macro needs an implicit format for each field type where it expands, including the two DateTime
 * fields, so the wildcard imports above should stay.
 */
package domain.input

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import fr.aquasys.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.json.OFormat

/**
 * All 28 fields are Option values with None as the default, so `ContactDuplicateInput(email =
 * Some("a"))` leaves the other 27 fields as None. The x and y fields are Doubles and projection is
 * a Long; they are stored as given and never converted here.
 */
case class ContactDuplicateInput (
                                   name: Option[String] = None,
                                   email: Option[String] = None,
                                   address: Option[String] = None,
                                   postalBox: Option[String] = None,
                                   cityCode: Option[String] = None,

                                   phoneTel: Option[String] = None,
                                   fax: Option[String] = None,
                                   bankCode: Option[String] = None,
                                   desktopTel: Option[String] = None,
                                   mobile: Option[String] = None,

                                   socialReason: Option[String] = None,
                                   title: Option[String] = None,
                                   phoneTelSecond: Option[String] = None,
                                   comment: Option[String] = None,
                                   cedexCode: Option[Double] = None,
                                   contributor: Option[Int] = None,

                                   birthdate: Option[DateTime] = None,
                                   contactFunction: Option[Long] = None,
                                   noNewsLetterDate: Option[DateTime] = None,
                                   noNewLetterLogin: Option[String] = None,
                                   cedex: Option[String] = None,

                                   additionalAddress: Option[String] = None,
                                   civility: Option[Long] = None,
                                   identifier: Option[String] = None,
                                   countryCode: Option[String] = None,
                                   x: Option[Double] = None,
                                   y: Option[Double] = None,
                                   projection: Option[Long] = None
                                 )

/**
 * Because the format sits in the companion object, it is found by implicit search without an
 * import. This OFormat serves for both reading and writing.
 */
object ContactDuplicateInput {
  // more than 22 fields, so the play-json-extensions macro is used; null fields are left out when writing
  implicit val contactDuplicateInputFormat: OFormat[ContactDuplicateInput] = Jsonx.formatCaseClass[ContactDuplicateInput]
}
