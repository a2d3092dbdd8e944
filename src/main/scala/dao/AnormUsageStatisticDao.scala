/*
 * Reads and writes usage statistic rows in the statistiques_usages table through Anorm. The two
 * reads map each row with UsageStatistic.parser. create picks the next id itself, stamps the
 * current time and inserts one row.
 */
package dao

import anorm.{SqlParser, SqlStringInterpolation}
import dao.itf.UsageStatisticDao
import fr.aquasys.daeau.user.model.input.StatisticInput
import javax.inject.Inject
import model.UsageStatistic
import org.joda.time.DateTime
import play.api.db.Database

class AnormUsageStatisticDao @Inject()(database: Database) extends UsageStatisticDao {

  override def get(login: String) : Seq[UsageStatistic] = {
    database.withConnection { implicit c =>
      SQL"""SELECT * FROM statistiques_usages where login=$login""".as(UsageStatistic.parser.*)
    }
  }

  override def getAll(): Seq[UsageStatistic] = {
    database.withConnection { implicit c =>
      SQL"""SELECT * FROM statistiques_usages""".as(UsageStatistic.parser.*)
    }
  }

  override def create(statisticInput: StatisticInput): (Int, Int) = {
    database.withConnection { implicit c =>
      // The new id is one above the current maximum, so stored ids up to 7 give 8; getOrElse(1)
      // supplies 1 when no value comes back.
      val id = SQL"""SELECT max(id)+1 as id FROM statistiques_usages""".as(SqlParser.scalar[Int].singleOpt).getOrElse(1)
      val dateNow = new DateTime().toDate
      // The input's value is stored in the fonction column, and the method returns the chosen id
      // with the affected-row count.
      val result: Int = SQL"""INSERT INTO statistiques_usages (id,login,datestat, module, fonction) VALUES (
               $id,
               ${statisticInput.login},
               $dateNow,
               ${statisticInput.module},
               ${statisticInput.value})""".executeUpdate()
      (id, result)
    }
  }
}
