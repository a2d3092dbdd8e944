package torlelor

import javax.inject.{Inject, Singleton}

import fr.aquasys.rabbitmq.api.constant.UserRouting._
import fr.aquasys.rabbitmq.api.{TorlelorOptions, RPC2}
import fr.aquasys.utils.CommonReadUtil
import play.api.Configuration
import play.api.libs.json.JsValue

/**
 * Each controller method is exported under its own key on USER_TORLELOR_RPC through USER_EXCHANGE.
 * Update and delete pass the class of idReads for validation, while read passes none.
 */
@Singleton
class TorlelorModule @Inject() (implicit configuration: Configuration, torlelorController: TorlelorController)
  extends RPC2{

  /**
    * This method has to be implemented and declare each exported function
    *
    * @return _1 - Play configuration
    *         _2 - The routing key that needs to be implemented
    *         _3 - The exchange that needs to be implemented
    *         _4 - A sequence containing the functions to export, their key, their potential reads for validation and
    *         potential specific options
    */
  override def initRPC2()
  : (Configuration, String, String, Seq[((JsValue, Map[String, Any], String, String) => String, String, Option[Class[_]], Option[TorlelorOptions])]) =
    (configuration, USER_TORLELOR_RPC, USER_EXCHANGE, Seq(
      (torlelorController.getPlayEvolution, USER_TORLELOR_PLAYEVOLUTION_READ, None, None),
      (torlelorController.updatePlayEvolution, USER_TORLELOR_PLAYEVOLUTION_UPDATE, Some(CommonReadUtil.idReads.getClass), None),
      (torlelorController.deletePlayEvolution, USER_TORLELOR_PLAYEVOLUTION_DELETE, Some(CommonReadUtil.idReads.getClass), None)
    ))
}
