/*
 * Stores named parameter values per login in the utilisateurs_parametres table, using Anorm
 * interpolated SQL on an injected Play Database, with each public method opening its own
 * connection. Reads map rows with UserParameter.parser. Create and insert both go through
 * createParameter, which runs on a connection the caller already holds and takes the timestamp as
 * an argument. Update and delete return the affected-row count from executeUpdate.
 */
package dao

import java.util.Date

import anorm.SqlStringInterpolation
import dao.itf.UserParameterDao
import javax.inject.Inject
import model.UserParameter
import org.joda.time.DateTime
import play.api.db.Database

// $COVERAGE-OFF$
class AnormUserParameterDao @Inject()(database: Database) extends UserParameterDao {

  override def get(login: String, parameter: String): Option[UserParameter] = database.withConnection { implicit c =>
    // singleOpt gives None when no row matches and fails if more than one row matches the login
    // and parameter pair.
    SQL"""SELECT * FROM utilisateurs_parametres where login=$login
                 and parametre=$parameter""".as(UserParameter.parser.singleOpt)
  }

  override def get(login: String): Seq[UserParameter] = database.withConnection { implicit c =>
    SQL"""SELECT * FROM utilisateurs_parametres where login=$login""".as(UserParameter.parser.*)
  }

  override def create(userParameter: UserParameter): Int = {
    val today = DateTime.now().toDate
    database.withConnection { implicit c =>
      createParameter(userParameter, today)
    }
  }

  /**
   * Opens no connection itself, so the caller must supply an open one implicitly.
   */
  def createParameter(userParameter: UserParameter, today: Date)(implicit c: java.sql.Connection): Int = {
    SQL"""INSERT INTO utilisateurs_parametres(login, parametre, valeur, datemaj)
              values (${userParameter.login}, ${userParameter.parameter}, ${userParameter.value}, $today)
        """.executeUpdate()
  }

  /**
   * Returns 0 when no row exists for the pair, because an update never inserts one.
   */
  override def update(userParameter: UserParameter): Int = {
    val today = DateTime.now().toDate
    val resultUpdate: Int = database.withConnection { implicit c =>
      SQL"""UPDATE utilisateurs_parametres set
                  valeur = ${userParameter.value},
                  datemaj = $today
                  where login=${userParameter.login}
                  and parametre=${userParameter.parameter}
            """.executeUpdate()
    }
    resultUpdate
  }

  override def delete(login: String, parameter: String): Int = {
    val resultUpdate: Int = database.withConnection { implicit c =>
      SQL"""DELETE from utilisateurs_parametres where
                  login = $login and parametre = $parameter
            """.executeUpdate()
    }
    resultUpdate
  }

  override def delete(login: String): Int = {
    database.withConnection { implicit c =>
      SQL"""DELETE from utilisateurs_parametres where login = $login""".executeUpdate()
    }
  }

  /**
   * Skips every parameter named passwordPolicy, and all rows written share one connection and one
   * datemaj. Empty input opens no connection.
   */
  override def insert(userParameters: Seq[UserParameter]): Int = {
    if (userParameters.nonEmpty) {
      database.withConnection { implicit c =>
        val today = DateTime.now().toDate
        userParameters
          .filter(p => p.parameter != "passwordPolicy")
          .foreach(createParameter(_, today))
      }
    }
    // Always 0, however many rows were written.
    0
  }
}
// $COVERAGE-ON$
