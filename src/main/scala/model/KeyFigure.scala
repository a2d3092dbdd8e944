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
  implicit val format = Json.format[KeyFigure]
}
