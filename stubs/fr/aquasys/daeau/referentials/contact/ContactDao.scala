// Stand-in for the platform's outside library (fr.aquasys.daeau.referentials), which cannot be had here.
package fr.aquasys.daeau.referentials.contact

import anorm.SqlParser.str
import anorm._
import com.google.inject.ImplementedBy
import javax.inject.Inject
import play.api.db.Database

/** A referential contact, read from the contacts table. */
case class Contact(id: Int, name: Option[String], email: Option[String])

@ImplementedBy(classOf[AnormContactDao])
trait ContactDao {
  def get(id: Int): Option[Contact]
}

class AnormContactDao @Inject()(implicit database: Database) extends ContactDao {
  override def get(id: Int): Option[Contact] = database.withConnection { implicit c =>
    SQL"SELECT name, email FROM contacts WHERE codecontact = $id"
      .as((str("name").? ~ str("email").?).map { case n ~ e => Contact(id, n, e) }.singleOpt)
  }
}
