/*
 * Replaces a user's password hash, clears resetpassword and sets datemaj to the database's now();
 * the count of affected rows is discarded.
 */
package dao

import anorm.SqlStringInterpolation
import dao.itf.UserPasswordDao
import javax.inject.Inject
import play.api.db.Database

// $COVERAGE-OFF$
class AnormUserPasswordDao @Inject()(database: Database) extends UserPasswordDao {
  override def updatePassword(login: String, passwordHash: String): Unit = {
    database.withConnection { implicit connection =>
      SQL"""UPDATE utilisateurs SET passwordhash=$passwordHash, resetpassword = null, datemaj = now() WHERE login = $login;""".executeUpdate()
    }
  }
}
// $COVERAGE-ON$
