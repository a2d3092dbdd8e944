/*
 * Holds a contact submitted as input, where only the numeric id is required and every other
 * attribute is optional, and provides the play-json format that reads and writes it as a JSON
 * object.
 */
package domain.input

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import fr.aquasys.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.json.OFormat

/**
 * Every field except id defaults to None, so ContactInput(5) is a valid contact with no other
 * attributes set.
 */
case class ContactInput(
  id: Int,
  name: Option[String] = None,
  address: Option[String] = None,
  postalBox: Option[String] = None,
  cityCode: Option[String] = None,
  phoneTel: Option[String] = None,
  fax: Option[String] = None,
  bankCode: Option[String] = None,
  desktopTel: Option[String] = None,
  mobile: Option[String] = None,
  email: Option[String] = None,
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
  x : Option[Double] = None,
  y : Option[Double] = None,
  projection: Option[Long] = None)

object ContactInput {
  /**
   * Jsonx.formatCaseClass is used because this class has 29 fields, more than the 22 that
   * play-json's own Json.format macro supports.
   */
  implicit val contactInputFormat: OFormat[ContactInput] = Jsonx.formatCaseClass[ContactInput]
}
