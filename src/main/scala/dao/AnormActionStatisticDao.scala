/*
 * Stores and reads rows of the statistiques_actions table through Anorm, using connections taken
 * from the injected Play database. Reads map each row with ActionStatistic.parser, either for one
 * login or for the whole table. Each write returns a pair of the row id it addressed and the
 * number of rows the statement changed.
 */
package dao

import javax.inject.Inject
import anorm._
import anorm.SqlParser._
import dao.itf.ActionStatisticDao
import domain.input.ActionStatisticInput
import model.ActionStatistic
import org.joda.time.DateTime
import play.api.db._

class AnormActionStatisticDao @Inject()  (database: Database) extends ActionStatisticDao {

  override def get(login: String): Seq[ActionStatistic] ={
    database.withConnection { implicit c =>
      SQL"SELECT * FROM statistiques_actions where login=$login".as(ActionStatistic.parser.*)
    }
  }
  override def getAll(): Seq[ActionStatistic] = {
    database.withConnection { implicit c =>
      SQL"SELECT * FROM statistiques_actions".as(ActionStatistic.parser.*)
    }
  }

  override def create(statisticInput: ActionStatisticInput): (Int, Int) = {
    database.withTransaction { implicit c =>
      // The next id is the current maximum plus one, and coalesce turns an empty table into id 1;
      // running this inside the transaction keeps the read and the insert on one connection.
      val id: Int = SQL"""SELECT coalesce(max(id), 0) + 1 as id FROM statistiques_actions""".as(scalar[Int].single)
      val result = SQL"""INSERT INTO statistiques_actions (id, login, datestat, module, codeaction, url) VALUES (
               $id,
               ${statisticInput.login},
               now(),
               ${statisticInput.module},
               ${statisticInput.codeaction},
               ${statisticInput.url})""".executeUpdate()

      (id, result)
    }
  }

  override def update(actionStatistic : ActionStatistic): (Int, Int) = {
    database.withConnection { implicit c =>
      // The stored datestat is passed through Joda DateTime to obtain a java.util.Date, which
      // Anorm can bind as a parameter.
      val date = new DateTime(actionStatistic.datestat).toDate
      val result = SQL"""
                     UPDATE statistiques_actions s
                     SET   login = ${actionStatistic.login},
                           datestat = $date,
                           module = ${actionStatistic.module},
                           codeaction = ${actionStatistic.codeaction},
                           url = ${actionStatistic.url}
                     WHERE s.id = ${actionStatistic.id}""".executeUpdate()
      (actionStatistic.id, result)
    }
  }

  override def delete(actionStatistic : ActionStatistic): (Int, Int) = {
    database.withConnection { implicit c =>
      // Only the id of the given statistic is used; its other fields are ignored.
      val result = SQL"DELETE FROM statistiques_actions s where s.id = ${actionStatistic.id}".executeUpdate()
      (actionStatistic.id, result)
    }
  }

}
