// Stand-in for the platform's outside library (fr.aquasys.daeau.user), which cannot be had here:
// the users (table utilisateurs, with the town of their contact).
package fr.aquasys.daeau.user.dao

import anorm.JodaParameterMetaData._
import anorm._
import fr.aquasys.daeau.user.itf.UserDao
import fr.aquasys.daeau.user.model.User
import javax.inject.Inject
import play.api.db.Database

class AnormUserDao @Inject()(implicit database: Database) extends UserDao {
  private val select = "select u.*, c.codecommune from utilisateurs u left join contacts c on u.codecontact = c.codecontact"

  override def get(login: String): Option[User] = database.withConnection { implicit c =>
    SQL"#$select where u.login = $login".as(User.parser.singleOpt)
  }

  override def getAll: Seq[User] = database.withConnection { implicit c =>
    SQL"#$select order by u.login".as(User.parser.*)
  }

  override def getAllApplicative(): Seq[User] = database.withConnection { implicit c =>
    SQL"#$select where u.applicatif = true order by u.login".as(User.parser.*)
  }

  override def create(u: User): Int = database.withConnection { implicit c =>
    SQL"""insert into utilisateurs (login, isadmin, codeproducteur, metadata, filtrepiezo, filtrequalito, filtrepluvio,
          filtrehydro, codecontact, labo, datedebut, datefin, datemaj, loginmaj, resetpassword, consultant, tentativesconnexion,
          applicatif, token, statut, passwordhash, uuid, datesuppression)
          values (${u.login}, ${u.isAdmin}, ${u.contributorCode}, ${u.metadata}, ${u.piezoFilter}, ${u.qualitoFilter},
          ${u.pluvioFilter}, ${u.hydroFilter}, ${u.contactCode}, ${u.labo}, ${u.startDate}, ${u.endDate}, ${u.updateDate},
          ${u.loginMaj}, ${u.resetPassword}, ${u.consultant}, ${u.connexionAttempts}, ${u.isApplicative.contains(true)},
          ${u.token}, ${u.status}, ${u.password}, ${u.uuid}, ${u.deleteDate})""".executeUpdate()
  }

  override def update(u: User): Int = database.withConnection { implicit c =>
    SQL"""update utilisateurs set isadmin = ${u.isAdmin}, codeproducteur = ${u.contributorCode}, metadata = ${u.metadata},
          filtrepiezo = ${u.piezoFilter}, filtrequalito = ${u.qualitoFilter}, filtrepluvio = ${u.pluvioFilter},
          filtrehydro = ${u.hydroFilter}, labo = ${u.labo}, datedebut = ${u.startDate}, datefin = ${u.endDate},
          datemaj = ${u.updateDate}, loginmaj = ${u.loginMaj}, consultant = ${u.consultant},
          codecontact = coalesce(${u.contactCode}, codecontact), resetpassword = coalesce(${u.resetPassword}, resetpassword),
          tentativesconnexion = coalesce(${u.connexionAttempts}, tentativesconnexion),
          applicatif = coalesce(${u.isApplicative}, applicatif), token = coalesce(${u.token}, token),
          statut = coalesce(${u.status}, statut), passwordhash = coalesce(${u.password}, passwordhash),
          uuid = coalesce(${u.uuid}, uuid), datesuppression = coalesce(${u.deleteDate}, datesuppression)
          where login = ${u.login}""".executeUpdate()
  }

  override def delete(login: String): Int = database.withTransaction { implicit c =>
    SQL"delete from utilisateurs_habilitations where login = $login".executeUpdate()
    SQL"delete from utilisateurs_stations where login = $login".executeUpdate()
    SQL"delete from utilisateurs_parametres where login = $login".executeUpdate()
    SQL"delete from utilisateurs where login = $login".executeUpdate()
  }

  override def getApplicativeUserModuleIfAccess(login: String, module: String): Option[User] = database.withConnection { implicit c =>
    SQL"""#$select where u.applicatif = true
          and (u.login = $module or exists (select 1 from utilisateurs_habilitations m where m.login = u.login and m.habilitation = $module))
          and exists (select 1 from utilisateurs_habilitations h where h.login = $login and h.habilitation = u.login)
          order by u.login = $module desc, u.login limit 1""".as(User.parser.singleOpt)
  }
}
