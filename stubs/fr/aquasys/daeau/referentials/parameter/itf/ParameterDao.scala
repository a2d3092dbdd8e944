// Stand-in for the platform's outside library (fr.aquasys.daeau.referentials), which cannot be had here.
package fr.aquasys.daeau.referentials.parameter.itf

import anorm.SqlParser.str
import anorm._
import com.google.inject.ImplementedBy
import javax.inject.Inject
import play.api.db.Database

@ImplementedBy(classOf[AnormParameterDao])
trait ParameterDao {
  /** The referential parameters, as (parametre, valeur). */
  def getAll: Seq[(String, Option[String])]
}

class AnormParameterDao @Inject()(implicit database: Database) extends ParameterDao {
  override def getAll: Seq[(String, Option[String])] = database.withConnection { implicit c =>
    SQL"SELECT parametre, valeur FROM parametres ORDER BY parametre".as((str("parametre") ~ str("valeur").?).map(SqlParser.flatten).*)
  }
}
