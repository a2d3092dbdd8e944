import torlelor.{TorlelorModule, SieauToTorlelorStatController}
import com.google.inject.AbstractModule
import controllers.{LightController, MainController}
import ping.PingController

class Module extends AbstractModule {
  override def configure(): Unit = {
    // Eager singletons are built when the injector starts, so SieauToTorlelorStatController
    // schedules its cron at startup.
    bind(classOf[MainController]).asEagerSingleton()
    bind(classOf[LightController]).asEagerSingleton()
    bind(classOf[TorlelorModule]).asEagerSingleton()
    bind(classOf[SieauToTorlelorStatController]).asEagerSingleton()
    bind(classOf[PingController]).asEagerSingleton()
  }
}
