// Stand-in for the platform's outside library (fr.aquasys.daeau.user), which cannot be had here:
// the users' favourite stations (table utilisateurs_favoris).
package fr.aquasys.daeau.user.dao

import anorm._
import fr.aquasys.daeau.user.itf.UserBookmarkDao
import fr.aquasys.daeau.user.model.UserBookmark
import javax.inject.Inject
import play.api.db.Database

class AnormUserBookmarkDao @Inject()(implicit database: Database) extends UserBookmarkDao {
  override def getAllByLogin(login: String): Seq[UserBookmark] = database.withConnection { implicit c =>
    SQL"select * from utilisateurs_favoris where login = $login".as(UserBookmark.parser.*)
  }

  override def get(b: UserBookmark): Option[UserBookmark] = database.withConnection { implicit c =>
    SQL"""select * from utilisateurs_favoris where login = ${b.login} and identifiant = ${b.identifiant}
          and typestation = ${b.stationType} limit 1""".as(UserBookmark.parser.singleOpt)
  }

  override def insert(b: UserBookmark): Int = database.withConnection { implicit c =>
    SQL"""insert into utilisateurs_favoris (login, identifiant, typestation)
          values (${b.login}, ${b.identifiant}, ${b.stationType})""".executeUpdate()
  }

  override def delete(b: UserBookmark): Int = database.withConnection { implicit c =>
    SQL"""delete from utilisateurs_favoris where login = ${b.login} and identifiant = ${b.identifiant}
          and typestation = ${b.stationType}""".executeUpdate()
  }
}
