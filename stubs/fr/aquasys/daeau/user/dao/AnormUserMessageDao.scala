// Stand-in for the platform's outside library (fr.aquasys.daeau.user), which cannot be had here:
// the messages of the users' threads (table messages_utilisateurs).
package fr.aquasys.daeau.user.dao

import anorm.SqlParser.int
import anorm._
import fr.aquasys.daeau.user.itf.UserMessageDao
import fr.aquasys.daeau.user.model.chat.UserMessage
import fr.aquasys.daeau.user.model.chat.input.UserMessageInput
import javax.inject.Inject
import play.api.db.Database

class AnormUserMessageDao @Inject()(implicit database: Database) extends UserMessageDao {
  override def get(id: Int): Option[UserMessage] = database.withConnection { implicit c =>
    SQL"select * from messages_utilisateurs where id = $id".as(UserMessage.parser.singleOpt)
  }

  override def getByLogin(login: String): Seq[UserMessage] = database.withConnection { implicit c =>
    SQL"select * from messages_utilisateurs where login = $login order by datemessage, id".as(UserMessage.parser.*)
  }

  override def getLastMessages(): Seq[UserMessage] = database.withConnection { implicit c =>
    SQL"select distinct on (login) * from messages_utilisateurs order by login, datemessage desc, id desc".as(UserMessage.parser.*)
  }

  override def getByCms(idCms: Int): Seq[UserMessage] = database.withConnection { implicit c =>
    SQL"select * from messages_utilisateurs where idcms = $idCms order by datemessage, id".as(UserMessage.parser.*)
  }

  override def insert(m: UserMessageInput, login: String): Option[Int] = database.withConnection { implicit c =>
    SQL"""insert into messages_utilisateurs (login, message, datemessage, loginmaj, idcms)
          values (${m.login}, ${m.message}, now(), $login, ${m.idCms})""".executeInsert(int("id").singleOpt)
  }

  override def update(m: UserMessage, login: String): Int = database.withConnection { implicit c =>
    SQL"""update messages_utilisateurs set message = ${m.message}, idcms = ${m.idCms}, loginmaj = $login
          where id = ${m.id}""".executeUpdate()
  }

  override def delete(id: Int): Int = database.withConnection { implicit c =>
    SQL"delete from messages_utilisateurs where id = $id".executeUpdate()
  }

  override def deleteByLogin(login: String): Int = database.withConnection { implicit c =>
    SQL"delete from messages_utilisateurs where login = $login".executeUpdate()
  }

  override def deleteByCms(idCms: Int): Int = database.withConnection { implicit c =>
    SQL"delete from messages_utilisateurs where idcms = $idCms".executeUpdate()
  }
}
