/*
 * Reads and writes rows of the statistiques_consultations table through Anorm's SQL interpolation,
 * each method borrowing a connection from the injected Play Database for the span of one call.
 * Reads map rows with ScreenStatistic.parser, and writes return a pair of the row id and the
 * number of rows affected. New ids come from the code as one above the current maximum, not from
 * the database.
 */
package dao

import javax.inject.Inject

import anorm.SqlParser._
import anorm._
import dao.itf.ScreenStatisticDao
import domain.input.ScreenStatisticInput
import model.ScreenStatistic
import org.joda.time.DateTime
import play.api.db.Database

/**
  * Implementation of screen statistic dao trait
  *
  * @param database : database
  */
class AnormScreenStatisticDao @Inject()(database: Database) extends ScreenStatisticDao {

  /**
    * @see dao.itf.ScreenStatisticDao#get(login: String)
    */
  override def get(login: String): Seq[ScreenStatistic] =
    // Values interpolated with SQL"..." are bound as statement parameters rather than pasted into
    // the text; a login with no rows gives an empty Seq.
    database.withConnection { implicit c =>
      SQL"SELECT * FROM statistiques_consultations where login=$login"
        .as(ScreenStatistic.parser.*)
    }

  /**
    * @see dao.itf.ScreenStatisticDao#getAll()
   */
  override def getAll(): Seq[ScreenStatistic] =
    database.withConnection { implicit c =>
      SQL"SELECT * FROM statistiques_consultations"
        .as(ScreenStatistic.parser.*)
    }

  /**
    * @see dao.itf.ScreenStatisticDao#getLast(login:String, screenCode:String)
    */
  override def getLast(login: String, screenCode: String): Option[ScreenStatistic] =
    database.withConnection { implicit c =>
      // Sorting by datestat descending with LIMIT 1 keeps only the newest visit, and singleOpt
      // turns no match into None.
      SQL"SELECT * FROM statistiques_consultations WHERE login=$login and codeecran=$screenCode ORDER BY datestat desc LIMIT 1"
        .as(ScreenStatistic.parser.singleOpt)
    }

  /**
    * @see dao.itf.ScreenStatisticDao#create(statisticInput: ScreenStatisticInput)
    */
  override def create(statisticInput: ScreenStatisticInput): (Int, Int) =
    // The max-id read and the insert share one transaction so they commit or roll back together;
    // with ids 1 to 7 present the next id is 8, and an empty table gives 0 + 1 = 1. The database's
    // now() stamps datestat.
    database.withTransaction { implicit c =>
      val id: Int = SQL"SELECT coalesce(max(id), 0) + 1 as id FROM statistiques_consultations"
        .as(scalar[Int].single)
      (id,
        SQL"""INSERT INTO statistiques_consultations (id, login, datestat, module, codeecran, url) VALUES (
               $id,
               ${statisticInput.login},
               now(),
               ${statisticInput.module},
               ${statisticInput.codeecran},
               ${statisticInput.url})""".executeUpdate())
    }

  /**
    * @see dao.itf.ScreenStatisticDao#update(screenStatistic: ScreenStatistic)
    */
  override def update(screenStatistic: ScreenStatistic): (Int, Int) =
    // The pair carries the input's id and the changed-row count, which is 0 when no row has that
    // id; datestat goes through Joda DateTime to a java.util.Date for binding.
    database.withConnection { implicit c =>
      (screenStatistic.id,
      SQL"""
                     UPDATE statistiques_consultations s
                     SET   login = ${screenStatistic.login},
                           datestat = ${new DateTime(screenStatistic.datestat).toDate},
                           module = ${screenStatistic.module},
                           codeecran = ${screenStatistic.codeecran},
                           url = ${screenStatistic.url}
                     WHERE s.id = ${screenStatistic.id}""".executeUpdate())
    }

  /**
    * @see dao.itf.ScreenStatisticDao#delete(screenStatistic: ScreenStatistic)
    */
  override def delete(screenStatistic: ScreenStatistic): (Int, Int) =
    // The second element is 0 when no row has that id, so callers can tell a missed delete apart.
    database.withConnection { implicit c =>
      (screenStatistic.id,
      SQL"""DELETE FROM statistiques_consultations s where s.id = ${screenStatistic.id}""".executeUpdate())
    }
}
