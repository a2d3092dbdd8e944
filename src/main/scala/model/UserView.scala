package model

import anorm.SqlParser.get
import anorm.{RowParser, ~}
import domain.input.UserViewInput
import play.api.libs.functional.syntax._
import play.api.libs.json.Reads._
import play.api.libs.json._

/**
  * Model for the user views
  */
case class UserView(login: Option[String],
                    module: Option[String],
                    panel: String,
                    visible: Boolean,
                    order: Option[Int],
                    displayMode: Option[Int])

object UserView {

  /**
    * Anorm parser
    */
  implicit val parser: RowParser[UserView] = {
     // Column names differ from field names: panneau feeds panel, ordre feeds order, modeaffichage
     // feeds displayMode. A NULL in panneau or visible fails the row, as only those are not
     // Option.
     get[Option[String]]("login") ~
     get[Option[String]]("module") ~
     get[String]("panneau") ~
     get[Boolean]("visible") ~
     get[Option[Int]]("ordre") ~
     get[Option[Int]]("modeaffichage") map {
      // Binding is positional, so swapping two same-typed columns here would still compile.
      case login ~ module ~ panel ~ visible ~ order ~ displayMode =>
        UserView(login, module, panel, visible, order, displayMode)
    }
  }

  /**
    * Writes which ignores empty values
    */
  implicit val userViewWrites: Writes[UserView] = Json.writes[UserView]

  /**
   * A missing panel or visible fails the read; absent Option fields become None.
   */
  implicit val userViewReads: Reads[UserView] = Json.reads[UserView]
  /**
    * JSON request body reads for the user login
    * - user: String
    */
  val userLoginReads: Reads[String] = (JsPath \ "user").read[String]

  /**
    * JSON request body reads for the user views
    * - user: String
    * - data: Seq[UserView]
    */
  val userViewsReads: Reads[(String, Seq[UserView])] = (
      (JsPath \ "user").read[String] and
      (JsPath \ "data").read[Seq[UserView]]).tupled

  /**
   * Copies each field unchanged, with no defaults or checks.
   */
  def toUserView(userViewInput: UserViewInput): UserView = {
    UserView(
      login = userViewInput.login,
      module = userViewInput.module,
      panel = userViewInput.panel,
      visible = userViewInput.visible,
      order = userViewInput.order,
      displayMode = userViewInput.displayMode
    )
  }
}
