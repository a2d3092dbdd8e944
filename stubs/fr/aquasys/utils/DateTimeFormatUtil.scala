// Stand-in for the platform's outside library (fr.aquasys.utils), which cannot be had here:
// the JSON formats of Joda dates that the service's models import.
package fr.aquasys.utils

import org.joda.time.DateTime
import org.joda.time.format.ISODateTimeFormat
import play.api.libs.json._

import scala.util.Try

object DateTimeFormatUtil {

  /** Dates are written as ISO-8601 text; ISO text and epoch milliseconds are both read. */
  implicit val datetimeFormat: Format[DateTime] = new Format[DateTime] {
    def reads(json: JsValue): JsResult[DateTime] = json match {
      case JsNumber(millis) => JsSuccess(new DateTime(millis.toLong))
      case JsString(text) => Try(ISODateTimeFormat.dateTimeParser().parseDateTime(text))
        .map(JsSuccess(_)).getOrElse(JsError("error.expected.date.isoformat"))
      case _ => JsError("error.expected.date")
    }

    def writes(date: DateTime): JsValue = JsString(ISODateTimeFormat.dateTime().print(date))
  }

  implicit val datetimeFormatOpt: Format[Option[DateTime]] = new Format[Option[DateTime]] {
    def reads(json: JsValue): JsResult[Option[DateTime]] = json match {
      case JsNull => JsSuccess(None)
      case other => datetimeFormat.reads(other).map(Some(_))
    }

    def writes(date: Option[DateTime]): JsValue = date.map(datetimeFormat.writes).getOrElse(JsNull)
  }
}
