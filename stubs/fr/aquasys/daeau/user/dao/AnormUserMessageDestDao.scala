// Stand-in for the platform's outside library (fr.aquasys.daeau.user), which cannot be had here:
// the messages between users (table messages_destinataires).
package fr.aquasys.daeau.user.dao

import anorm.SqlParser.int
import anorm.JodaParameterMetaData._
import anorm._
import fr.aquasys.daeau.user.itf.UserMessageDestDao
import fr.aquasys.daeau.user.model.chat.UserMessageDest
import javax.inject.Inject
import play.api.db.Database

class AnormUserMessageDestDao @Inject()(implicit database: Database) extends UserMessageDestDao {
  private val parser = UserMessageDest.parser

  override def get(login: String, dest: String): Seq[UserMessageDest] = database.withConnection { implicit c =>
    SQL"select * from messages_destinataires where login = $login and dest = $dest order by datemessage, id".as(parser.*)
  }

  override def getById(id: Int): Option[UserMessageDest] = database.withConnection { implicit c =>
    SQL"select * from messages_destinataires where id = $id".as(parser.singleOpt)
  }

  override def getByLogin(login: String): Seq[UserMessageDest] = database.withConnection { implicit c =>
    SQL"select * from messages_destinataires where login = $login order by datemessage, id".as(parser.*)
  }

  override def getByDest(dest: String): Seq[UserMessageDest] = database.withConnection { implicit c =>
    SQL"select * from messages_destinataires where dest = $dest order by datemessage, id".as(parser.*)
  }

  override def insert(m: UserMessageDest): Option[Int] = database.withConnection { implicit c =>
    SQL"""insert into messages_destinataires (login, dest, message, datemessage, lu)
          values (${m.login}, ${m.dest}, ${m.message}, coalesce(${m.dateMessage}, now()), ${m.read.contains(true)})"""
      .executeInsert(int("id").singleOpt)
  }

  override def update(id: Long, m: UserMessageDest): Int = database.withConnection { implicit c =>
    SQL"""update messages_destinataires set login = ${m.login}, dest = ${m.dest}, message = ${m.message},
          lu = coalesce(${m.read}, lu) where id = $id""".executeUpdate()
  }

  override def delete(m: UserMessageDest): Int = database.withConnection { implicit c =>
    SQL"""delete from messages_destinataires where id = coalesce(${m.id}, id) and login = ${m.login} and dest = ${m.dest}
          and message = ${m.message}""".executeUpdate()
  }

  override def deleteConv(login: String, dest: String): Int = database.withConnection { implicit c =>
    SQL"delete from messages_destinataires where login = $login and dest = $dest".executeUpdate()
  }

  override def deleteById(id: Int): Int = database.withConnection { implicit c =>
    SQL"delete from messages_destinataires where id = $id".executeUpdate()
  }

  override def deleteByLogin(login: String): Int = database.withConnection { implicit c =>
    SQL"delete from messages_destinataires where login = $login".executeUpdate()
  }

  override def deleteByDest(dest: String): Int = database.withConnection { implicit c =>
    SQL"delete from messages_destinataires where dest = $dest".executeUpdate()
  }
}
