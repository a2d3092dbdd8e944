// Stand-in for the platform's outside library (fr.aquasys.daeau.user), which cannot be had here:
// the users' rights (table utilisateurs_habilitations).
package fr.aquasys.daeau.user.dao

import java.sql.Connection

import anorm._
import fr.aquasys.daeau.user.itf.UserHabilitationDao
import fr.aquasys.daeau.user.model.UserHabilitation
import javax.inject.Inject
import play.api.db.Database

class AnormUserHabilitationDao @Inject()(implicit database: Database) extends UserHabilitationDao {
  override def getAll(login: String): Seq[UserHabilitation] = database.withConnection { implicit c =>
    SQL"select login, habilitation from utilisateurs_habilitations where login = $login".as(UserHabilitation.parser.*)
  }

  override def insert(habilitations: Seq[UserHabilitation]): Int = database.withConnection { implicit c =>
    habilitations.map(add).sum
  }

  override def updateHabilitations(login: String, habilitations: Seq[String]): Int = database.withTransaction { implicit c =>
    SQL"delete from utilisateurs_habilitations where login = $login".executeUpdate()
    habilitations.distinct.map(h => add(UserHabilitation(login, h))).sum
  }

  private def add(h: UserHabilitation)(implicit c: Connection): Int =
    SQL"insert into utilisateurs_habilitations (login, habilitation) values (${h.login}, ${h.habilitation})".executeUpdate()
}
