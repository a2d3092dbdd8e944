/*
 * Reads and inserts rows of the statistiques_carto table with Anorm over the injected Play
 * database. Reads map rows with CartoStatistic.parser, and create returns the new id together with
 * the inserted row count.
 */
package dao

import javax.inject.Inject
import anorm._
import dao.itf.CartoStatisticDao
import fr.aquasys.daeau.user.model.input.StatisticInput
import model.CartoStatistic
import org.joda.time.DateTime
import play.api.db._

class AnormCartoStatisticDao @Inject()  (database: Database) extends CartoStatisticDao {

  override def get(login: String): Seq[CartoStatistic] ={
    database.withConnection { implicit c =>
      SQL"SELECT * FROM statistiques_carto where login=$login".as(CartoStatistic.parser.*)
    }
  }
  override def getAll(): Seq[CartoStatistic] = {
    database.withConnection { implicit c =>
      SQL"SELECT * FROM statistiques_carto".as(CartoStatistic.parser.*)
    }
  }

  override def create(statisticInput: StatisticInput): (Int, Int) = {
    database.withConnection { implicit c =>
      // The id is the current maximum plus one, with 1 used when the query yields no value.
      val id: Int = SQL"SELECT max(id)+1 as id FROM statistiques_carto".as(SqlParser.scalar[Int].singleOpt).getOrElse(1)
      // The timestamp comes from the application clock, unlike the action statistics, which use
      // the database's now().
      val dateNow = new DateTime().toDate
      // The optional value string becomes the layer id, so "12" gives 12 and an absent value gives
      // 0; a non-numeric string makes toInt throw.
      val idCarto = if(statisticInput.value.isDefined) statisticInput.value.get.toInt else 0
      val result = SQL"""INSERT INTO statistiques_carto (id, login, datestat, module, idcouche) VALUES (
               $id,
               ${statisticInput.login},
               $dateNow,
               ${statisticInput.module},
               $idCarto)""".executeUpdate()

      (id, result)
    }
  }

}
