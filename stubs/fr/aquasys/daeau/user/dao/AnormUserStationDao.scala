// Stand-in for the platform's outside library (fr.aquasys.daeau.user), which cannot be had here:
// the users' stations (utilisateurs_stations) and the stations their contributor or networks give them.
package fr.aquasys.daeau.user.dao

import anorm.SqlParser.scalar
import anorm._
import fr.aquasys.daeau.user.itf.UserStationDao
import fr.aquasys.daeau.user.model.UserStation
import javax.inject.Inject
import play.api.db.Database

class AnormUserStationDao @Inject()(implicit database: Database) extends UserStationDao {
  override def get(login: String): Seq[UserStation] = database.withConnection { implicit c =>
    SQL"select * from utilisateurs_stations where login = $login".as(UserStation.parser.*)
  }

  override def get(login: String, stationType: String): Seq[UserStation] = database.withConnection { implicit c =>
    SQL"select * from utilisateurs_stations where login = $login and typestation = $stationType".as(UserStation.parser.*)
  }

  override def insert(stations: Seq[UserStation]): Int = database.withConnection { implicit c =>
    stations.map(s => SQL"""insert into utilisateurs_stations (login, typestation, codestation, modeselection)
          values (${s.login}, ${s.stationType}, ${s.stationCode}, ${s.mode})""".executeUpdate()).sum
  }

  override def delete(login: String): Int = database.withConnection { implicit c =>
    SQL"delete from utilisateurs_stations where login = $login".executeUpdate()
  }

  override def getContributorStations(login: String, stationType: String): Seq[String] = database.withConnection { implicit c =>
    SQL"""select s.codestation from stations_contributeurs s join utilisateurs u on u.codeproducteur = s.codecontributeur
          where u.login = $login and s.typestation = $stationType""".as(scalar[String].*)
  }

  override def getStationAuthorizeContributor(login: String, stationType: String): Seq[String] = database.withConnection { implicit c =>
    SQL"""select s.codestation from stations_contributeurs s join utilisateurs_contributeurs u on u.codecontributeur = s.codecontributeur
          where u.login = $login and s.typestation = $stationType""".as(scalar[String].*)
  }

  override def getStationAuthorizeNetwork(login: String, stationType: String): Seq[String] = database.withConnection { implicit c =>
    SQL"""select s.codestation from reseaux_stations s join utilisateurs_reseaux u on u.codereseau = s.codereseau
          where u.login = $login and s.typestation = $stationType""".as(scalar[String].*)
  }
}
