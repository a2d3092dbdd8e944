/*
 * Models a row of Play's play_evolutions table, read from SQL by an Anorm row parser and written
 * out as JSON by a Play Writes.
 */
package torlelor.model

import anorm.SqlParser.get
import anorm.{RowParser, ~}
import fr.aquasys.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.json.{Json, Writes}

/**
  * A row of Play's play_evolutions table.
  */
case class PlayEvolution(id: Int, hash: String, appliedAt: DateTime, applyScript: Option[String],
                         revertScript: Option[String], state: Option[String], lastProblem: Option[String])

object PlayEvolution {
  implicit val parser: RowParser[PlayEvolution] = {
      // Besides id, only hash and applied_at are required; the other columns may be null and
      // become None.
      get[Int]("id") ~
      get[String]("hash") ~
      get[DateTime]("applied_at") ~
      get[Option[String]]("apply_script") ~
      get[Option[String]]("revert_script") ~
      get[Option[String]]("state") ~
      get[Option[String]]("last_problem") map {
        case id ~ hash ~ appliedAt ~ applyScript ~ revertScript ~ state ~ lastProblem =>
          PlayEvolution(id, hash, appliedAt, applyScript, revertScript, state, lastProblem)
    }
  }

  /**
   * Field names become the JSON keys, so applied_at goes out as appliedAt.
   */
  implicit val playEvolutionWrites: Writes[PlayEvolution] = Json.writes[PlayEvolution]
}
