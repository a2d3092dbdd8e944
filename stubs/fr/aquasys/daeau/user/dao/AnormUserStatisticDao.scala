// Stand-in for the platform's outside library (fr.aquasys.daeau.user), which cannot be had here:
// the LOGIN, LOGOUT and CGU events of the users (table statistiques_utilisateurs).
package fr.aquasys.daeau.user.dao

import anorm.SqlParser.scalar
import anorm._
import fr.aquasys.daeau.user.itf.UserStatisticDao
import fr.aquasys.daeau.user.model.UserStatistic
import fr.aquasys.daeau.user.model.input.StatisticInput
import fr.aquasys.rabbitmq.api.application.constants.StatisticEventTypeConstants.{CGU, LOGIN}
import javax.inject.Inject
import org.joda.time.DateTime
import org.joda.time.format.ISODateTimeFormat
import play.api.db.Database

class AnormUserStatisticDao @Inject()(implicit database: Database) extends UserStatisticDao {
  override def get(login: String): Seq[UserStatistic] = database.withConnection { implicit c =>
    SQL"select * from statistiques_utilisateurs where login = $login order by datestat desc".as(UserStatistic.parser.*)
  }

  override def getAll: Seq[UserStatistic] = database.withConnection { implicit c =>
    SQL"select * from statistiques_utilisateurs order by datestat desc".as(UserStatistic.parser.*)
  }

  override def getLastConnection(login: String): Option[UserStatistic] = getListOfStatistics(login, LOGIN).headOption

  override def getListOfStatistics(login: String, eventType: String): Seq[UserStatistic] = database.withConnection { implicit c =>
    SQL"""select * from statistiques_utilisateurs where login = $login and evenement = $eventType
          order by datestat desc""".as(UserStatistic.parser.*)
  }

  override def getCGUDate(login: String): Option[String] = database.withConnection { implicit c =>
    SQL"select max(datestat) from statistiques_utilisateurs where login = $login and evenement = $CGU"
      .as(scalar[Option[DateTime]].single).map(ISODateTimeFormat.dateTime().print(_))
  }

  override def create(s: StatisticInput): Int = database.withConnection { implicit c =>
    SQL"""insert into statistiques_utilisateurs (login, datestat, evenement, module, valeur)
          values (${s.login}, now(), ${s.eventType}, ${s.module}, ${s.value})""".executeUpdate()
  }
}
