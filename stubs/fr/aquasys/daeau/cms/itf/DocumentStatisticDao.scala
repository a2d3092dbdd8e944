// Stand-in for the platform's outside library (fr.aquasys.daeau.cms), which cannot be had here.
package fr.aquasys.daeau.cms.itf

import anorm._
import com.google.inject.ImplementedBy
import fr.aquasys.daeau.cms.domain.input.DocumentStatisticInput
import javax.inject.Inject
import play.api.db.Database

@ImplementedBy(classOf[AnormDocumentStatisticDao])
trait DocumentStatisticDao {
  /** Records the consultation, dated now; returns the rows inserted. */
  def create(d: DocumentStatisticInput): Int
}

class AnormDocumentStatisticDao @Inject()(implicit database: Database) extends DocumentStatisticDao {
  override def create(d: DocumentStatisticInput): Int = database.withConnection { implicit c =>
    SQL"""INSERT INTO statistiques_documents (login, datestat, module, nomdocument, iddocument)
          VALUES (${d.login}, now(), ${d.module}, ${d.value}, ${d.documentId})""".executeUpdate()
  }
}
