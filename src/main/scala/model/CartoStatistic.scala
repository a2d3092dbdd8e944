/*
 * Reads one carto statistics row into CartoStatistic with an Anorm row parser over columns id,
 * login, datestat, module and idcouche.
 */
package model

import anorm.SqlParser.get
import anorm.{RowParser, ~}
import org.joda.time.DateTime

case class CartoStatistic(id: Int, login: String, statisticDate: DateTime, module: String, value: Option[Int])

object CartoStatistic {
  implicit val parser: RowParser[CartoStatistic] = {
      get[Int]("id") ~
      get[String]("login") ~
      get[DateTime]("datestat") ~
      get[String]("module") ~
      // Column idcouche (the layer id) fills value.
      get[Option[Int]]("idcouche") map {
        // The pattern must list the values in the order of the get calls above.
        case id ~ login ~ statisticDate ~ module ~ value =>
          CartoStatistic(id, login, statisticDate, module, value)
    }
  }
}
