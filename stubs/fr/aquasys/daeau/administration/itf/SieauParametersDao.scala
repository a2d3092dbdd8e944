// Stand-in for the platform's outside library (fr.aquasys.daeau.administration), which cannot be had here.
package fr.aquasys.daeau.administration.itf

import java.sql.Connection

import anorm._
import com.google.inject.ImplementedBy
import fr.aquasys.daeau.administration.model.SieauParameters
import javax.inject.Inject
import play.api.db.Database

@ImplementedBy(classOf[AnormSieauParametersDao])
trait SieauParametersDao {
  def get(parameter: String, module: String): Option[SieauParameters]
  /** The parameter of that name, whatever its module. */
  def get(parameter: String): Option[SieauParameters]
  def getString(parameter: String, module: String): Option[String]
  def getAll(): Seq[SieauParameters]
  def insert(p: SieauParameters): Int
  /** Writes the value of (module, parameter), inserting the row when missing; returns the rows written. */
  def update(p: SieauParameters): Int
  def updateMultipleParameters(ps: Seq[SieauParameters]): Int
}

class AnormSieauParametersDao @Inject()(implicit database: Database) extends SieauParametersDao {
  override def get(parameter: String, module: String): Option[SieauParameters] = database.withConnection { implicit c =>
    SQL"SELECT * FROM parametres_application WHERE parametre = $parameter AND module = $module".as(SieauParameters.parser.singleOpt)
  }

  override def get(parameter: String): Option[SieauParameters] = database.withConnection { implicit c =>
    SQL"SELECT * FROM parametres_application WHERE parametre = $parameter ORDER BY module LIMIT 1".as(SieauParameters.parser.singleOpt)
  }

  override def getString(parameter: String, module: String): Option[String] = get(parameter, module).flatMap(_.value)

  override def getAll(): Seq[SieauParameters] = database.withConnection { implicit c =>
    SQL"SELECT * FROM parametres_application ORDER BY module, parametre".as(SieauParameters.parser.*)
  }

  override def insert(p: SieauParameters): Int = database.withConnection { implicit c =>
    SQL"INSERT INTO parametres_application (module, parametre, valeur) VALUES (${p.module}, ${p.parameter}, ${p.value})".executeUpdate()
  }

  override def update(p: SieauParameters): Int = database.withConnection(implicit c => upsert(p))

  override def updateMultipleParameters(ps: Seq[SieauParameters]): Int = database.withTransaction(implicit c => ps.map(upsert).sum)

  private def upsert(p: SieauParameters)(implicit c: Connection): Int =
    SQL"""INSERT INTO parametres_application (module, parametre, valeur) VALUES (${p.module}, ${p.parameter}, ${p.value})
          ON CONFLICT (module, parametre) DO UPDATE SET valeur = EXCLUDED.valeur""".executeUpdate()
}
