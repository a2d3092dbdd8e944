/*
 * Names the dashboard panels by string key and builds the default view, which lists every panel as
 * visible. getUserView returns a new Seq of UserViewOutput on each call, one entry per PANEL_
 * constant.
 */
package constants

import domain.output.UserViewOutput

object UserViewConstant {
  val PANEL_QUALITY: String = "quality"
  val PANEL_PIEZOMETRY: String = "piezometry"
  val PANEL_PLUVIOMETRY: String = "pluviometry"
  val PANEL_HYDROMETRY: String = "hydrometry"
  val PANEL_PRODUCTIONUNIT: String = "productionUnit"
  /**
   * The key is tweets, which differs from the constant name.
   */
  val PANEL_TWEETER: String = "tweets"
  val PANEL_ARREST: String = "arrests"
  val PANEL_CARTOGRAPHY: String = "map"
  /**
   * The key is keyFigures, which differs from the constant name.
   */
  val PANEL_STATISTIQUE: String = "keyFigures"
  val PANEL_PERIMETER : String = "perimeter"

  /**
   * Returns the ten panels in declaration order, each with visible = true. A panel constant that
   * is not also listed here is left out of the default view.
   */
  def getUserView(): Seq[UserViewOutput] = Seq(
    UserViewOutput(UserViewConstant.PANEL_QUALITY, visible = true),
    UserViewOutput(UserViewConstant.PANEL_PIEZOMETRY, visible = true),
    UserViewOutput(UserViewConstant.PANEL_PLUVIOMETRY, visible = true),
    UserViewOutput(UserViewConstant.PANEL_HYDROMETRY, visible = true),
    UserViewOutput(UserViewConstant.PANEL_PRODUCTIONUNIT, visible = true),
    UserViewOutput(UserViewConstant.PANEL_TWEETER, visible = true),
    UserViewOutput(UserViewConstant.PANEL_ARREST, visible = true),
    UserViewOutput(UserViewConstant.PANEL_CARTOGRAPHY, visible = true),
    UserViewOutput(UserViewConstant.PANEL_STATISTIQUE, visible = true),
    UserViewOutput(UserViewConstant.PANEL_PERIMETER, visible = true)
  )
}
