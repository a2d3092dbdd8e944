/*
 * Registers one RPC handler on the light user queue and exchange, routing USER_LIGHT_ALL_READ
 * requests to UserController.getAllLight.
 */
package controllers

import javax.inject.{Inject, Singleton}

import fr.aquasys.rabbitmq.api.{TorlelorOptions, RPC2}
import fr.aquasys.rabbitmq.api.constant.UserRouting
import play.api.Configuration
import play.api.libs.json.JsValue

@Singleton
class LightController @Inject() (implicit userController: UserController,
                                 configuration: Configuration) extends RPC2 {

  /**
   * Both trailing options are None, so the handler has no class and no extra options.
   */
  override def initRPC2(): (Configuration, String, String, Seq[((JsValue, Map[String, Any], String, String) => String, String, Option[Class[_]], Option[TorlelorOptions])]) =
    (configuration, UserRouting.USER_LIGHT_RPC, UserRouting.USER_EXCHANGE,
      (userController.getAllLight _, UserRouting.USER_LIGHT_ALL_READ, None, None) :: List())

}
