/*
 * Converts per-user layer visibility settings between database rows and JSON. An Anorm row parser
 * builds a UserLayer from fifteen nullable columns, and Play JSON writes and reads the same case
 * class. The standalone Reads in the companion pull single fields or tuples from request JSON.
 */
package model

import play.api.libs.json._
import play.api.libs.json.Reads._
import play.api.libs.functional.syntax._
import anorm._
import anorm.SqlParser._
import ai.x.play.json.Jsonx
import ai.x.play.json.Encoders.encoder

case class UserLayer(
  themeId:          Option[Int],
  layerId:          Option[Int],
  visibility:       Option[Boolean],
  piezometry:       Option[Boolean],
  hydrometry:       Option[Boolean],
  quality:          Option[Boolean],
  pluviometry:      Option[Boolean],
  homePage:         Option[Boolean],
  referencials:     Option[Boolean],
  productionUnit:   Option[Boolean],
  distributionUnit: Option[Boolean],
  installation:     Option[Boolean],
  catchment:        Option[Boolean],
  resource:         Option[Boolean],
  login:            Option[String]
)

object UserLayer {

  implicit val parser: RowParser[UserLayer] = {
    // Each column is read as an Option, so a SQL NULL gives None. A column missing from the result
    // set makes the row parse fail.
    get[Option[Int]]("idtheme") ~
      get[Option[Int]]("idcouche") ~
      get[Option[Boolean]]("visible") ~
      get[Option[Boolean]]("visiblepiezo") ~
      get[Option[Boolean]]("visiblehydro") ~
      get[Option[Boolean]]("visiblequalito") ~
      get[Option[Boolean]]("visiblepluvio") ~
      get[Option[Boolean]]("visibleaccueil") ~
      get[Option[Boolean]]("visiblereferentiels") ~
      get[Option[Boolean]]("visibleunitesprod") ~
      get[Option[Boolean]]("visibleunitesdistrib") ~
      get[Option[Boolean]]("visibleinstallation") ~
      get[Option[Boolean]]("visiblecaptage") ~
      get[Option[Boolean]]("visibleressource") ~
      get[Option[String]]("login") map {
        // The pattern binds values by position in the chain above, so two Boolean columns swapped
        // in only one of the two places would still compile but fill the wrong fields.
        case themeId ~ layerId ~ visibility ~ piezometry ~ hydrometry ~ quality ~ pluviometry ~ homePage ~ referencials ~ productionUnit ~ distributionUnit ~ installation ~ catchment ~ resource ~ login =>
          UserLayer(themeId, layerId, visibility, piezometry, hydrometry, quality, pluviometry, homePage, referencials, productionUnit, distributionUnit, installation, catchment, resource, login)
      }
  }
  implicit val userLayerWrites: Writes[UserLayer] = Jsonx.formatCaseClass[UserLayer]
  /**
   * Every field is an Option, so absent JSON keys become None instead of errors.
   */
  implicit val userLayerReads = Json.reads[UserLayer]

  val themeIdRead = (__ \ "themeId").readNullable[Int]
  val layerIdRead = (__ \ "layerId").readNullable[Int]
  val userRead = (__ \ "user").readNullable[String]
  /**
   * Unlike userRead, this fails with a JsError when "user" is absent.
   */
  val userLoginRead = (__ \ "user").read[String]
  val layerIdUserRead = ((__ \ "layerId").readNullable[Int] and
    (__ \ "user").readNullable[String]).tupled
  val themeIdUserRead = ((__ \ "themeId").readNullable[Int] and
    (__ \ "user").readNullable[String]).tupled
  /**
   * For example, {"themeId":3,"logins":["a"]} yields (3, Seq("a"), None), while a missing themeId
   * or logins fails.
   */
  val themeIdUserLoginsRead = ((__ \ "themeId").read[Int] and
    (__ \ "logins").read[Seq[String]] and
    (__ \ "login").readNullable[String]).tupled
  val themeIdLayerIdUserRead = ((__ \ "themeId").readNullable[Int] and
    (__ \ "layerId").readNullable[Int] and
    (__ \ "user").readNullable[String]).tupled
  val loginRead = (__ \ "login").read[String]
}
