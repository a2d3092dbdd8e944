package model

import play.api.libs.json.Json

/***
  * Module object which provide the key figure a module
  * @param value value of the key figure (which could be some letters)
  * @param title the title of the key figure
  */
case class KeyFigure(value: String, title: String)

/**
  * Object which contains the jsonformater
  */
object KeyFigure {
  /**
   * Json.format yields both Reads and Writes, despite the name reads.
   */
  implicit val reads = Json.format[KeyFigure]
}
