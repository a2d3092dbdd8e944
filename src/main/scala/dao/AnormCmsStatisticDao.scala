/*
 * Reads and writes rows of the statistiques_cms table through Anorm, each method borrowing its own
 * connection from the injected Play database. create picks the next id itself and returns it along
 * with the number of rows inserted.
 */
package dao

import java.sql.Connection

import anorm.SqlParser._
import anorm._
import dao.itf.CmsStatisticDao
import fr.aquasys.daeau.user.model.input.StatisticInput
import javax.inject.Inject
import model.CmsStatistic
import org.joda.time.DateTime
import play.api.db.Database

class AnormCmsStatisticDao @Inject()(database: Database)
  extends CmsStatisticDao {
  override def get(login: String): Seq[CmsStatistic] = {
    database.withConnection { implicit c: Connection =>
      // The interpolated login is bound as a query parameter, not spliced into the SQL text.
      SQL"SELECT * FROM statistiques_cms where login=$login".as(CmsStatistic.parser.*)
    }
  }

  override def getAll(): Seq[CmsStatistic] = {
    database.withConnection { implicit c: Connection =>
      SQL"SELECT * FROM statistiques_cms".as(CmsStatistic.parser.*)
    }
  }

  override def create(statisticInput: StatisticInput): (Int, Int) = {
    database.withConnection { implicit c: Connection =>
      // The new id is one above the current maximum, so a maximum of 41 gives 42; if the query
      // yields no row, it falls back to 1.
      val id: Int = SQL"SELECT max(id)+1 as id FROM statistiques_cms".as(scalar[Int].singleOpt).getOrElse(1)
      val dateNow: java.util.Date = new DateTime().toDate
      // Returns the chosen id paired with the executeUpdate count, for example (42, 1) for one
      // inserted row; titrecms is filled from the input's value field.
      val result = SQL"""INSERT INTO statistiques_cms (id,login,datestat, module, titrecms) VALUES (
               $id,
               ${statisticInput.login},
               $dateNow,
               ${statisticInput.module},
               ${statisticInput.value})""".executeUpdate()
      (id, result)
    }
  }
}
