/*
 * Reads and inserts rows of the statistiques_stations table through Anorm on connections borrowed
 * from the injected Play Database, parsing rows with StationStatistic.parser.
 */
package dao

import javax.inject.Inject

import anorm.SqlParser._
import anorm._
import dao.itf.StationStatisticDao
import fr.aquasys.daeau.user.model.input.StatisticInput
import model.StationStatistic
import org.joda.time.DateTime
import play.api.db.Database

class AnormStationStatisticDao @Inject()(database: Database) extends StationStatisticDao {
  override def get(login: String): Seq[StationStatistic] =
    database.withConnection { implicit c =>
      SQL"SELECT * FROM statistiques_stations where login=$login"
        .as(StationStatistic.parser.*)
    }

  override def getAll(): Seq[StationStatistic] =
    database.withConnection { implicit c =>
      SQL"SELECT * FROM statistiques_stations"
        .as(StationStatistic.parser.*)
    }

  override def create(statisticInput: StatisticInput): (Int, Int) =
    database.withConnection { implicit c =>
      // Runs on a plain connection, not a transaction; coalesce already yields 1 for an empty
      // table, and getOrElse(1) covers no row coming back.
      val id = SQL"SELECT coalesce(max(id), 0)+1 as id FROM statistiques_stations".as(scalar[Int].singleOpt).getOrElse(1)
      // Unlike the database-side now() elsewhere, this timestamp comes from the JVM clock;
      // statisticInput.value fills the identifiant column.
      val dateNow = new DateTime().toDate
      (id,
        SQL"""INSERT INTO statistiques_stations (id,login,datestat, module, identifiant) VALUES (
               ${id},
               ${statisticInput.login},
               ${dateNow},
               ${statisticInput.module},
               ${statisticInput.value})""".executeUpdate())
    }
}
