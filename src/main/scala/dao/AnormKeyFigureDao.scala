/*
 * Computes user head-counts through Anorm, each method opening its own connection from the
 * injected Play database. getCount returns the raw row count of utilisateurs. getCountByTyp runs
 * one query that yields a labelled count per role plus a total, and parses them into CompteurTyp
 * rows.
 */
package dao

import java.sql.Connection

import javax.inject.Inject
import anorm.SqlParser.scalar
import anorm._
import dao.itf.KeyFigureDao
import model.CompteurTyp
import play.api.db.Database

class AnormKeyFigureDao @Inject() (database: Database)
  extends KeyFigureDao {

  override def getCount(): Int = {
    database.withConnection{ implicit c: Connection =>
      // Counts every utilisateurs row without the filters used in getCountByTyp, so it can differ
      // from that method's total.
      SQL"""select count(*) from utilisateurs""".as(scalar[Int].single)
    }
  }

  override def getCountByTyp() : Seq[CompteurTyp] = {
    database.withConnection { implicit c: Connection =>
      // Each union branch joins users to their contacts and keeps non-application accounts whose
      // datefin is null or in the future and whose email doesn't end with the excluded domain. It
      // then counts the rows with one flag set to '1', while the total branch applies no flag. The
      // int4 cast lets nb be read as Int.
      val request =
        """select * from (select cast( count(*) as int4  ) as nb,'gestionnaire' as typ from (select * from utilisateurs u, contacts c where u.codecontact =c.codecontact and applicatif= false and ( datefin is null or datefin > now()) and email not like '%vendor.example' ) list1 where   metadata='1' union select cast( count(*) as int4  ) as nb,'administrateur' as typ from (select * from utilisateurs u, contacts c     where u.codecontact =c.codecontact  and applicatif= false and ( datefin is null or datefin > now())  and email not like '%vendor.example') list1 where   isadmin='1' union  select cast( count(*) as int4  ) as nb,'technicien' as typ from (select * from  utilisateurs u, contacts c     where u.codecontact =c.codecontact and applicatif= false and ( datefin is null or datefin > now()) and email not like '%vendor.example' ) list1 where   labo='1' union select cast( count(*) as int4  ) as nb ,'consultant' as typ from (select * from  utilisateurs u, contacts c      where u.codecontact =c.codecontact and applicatif= false and ( datefin is null or datefin > now())  and email not like '%vendor.example'   ) list1 where   consultant='1' union select cast( count(*) as int4  ) as nb ,'total' as typ from (select * from  utilisateurs u, contacts c     where u.codecontact =c.codecontact and applicatif= false and ( datefin is null or datefin > now()) and email not like '%vendor.example') list1   ) list"""

      // #$ inserts the constant text verbatim as SQL instead of binding it. Because every union
      // branch carries a distinct typ label, none is merged away, giving five rows.
      SQL"#$request".as(CompteurTyp.parser.*)
    }
  }
}
