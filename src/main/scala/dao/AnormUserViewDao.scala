/*
 * Reads and writes rows of the utilisateurs_vues table, which record whether a module panel is
 * visible for a login, along with its order and display mode. It uses Anorm, and each method takes
 * its own connection from the injected Play Database to run one statement. Rows with a null login
 * form a generic set, which getGeneric and updateGeneric read and change apart from any user's
 * rows.
 */
package dao

import anorm._
import javax.inject.Inject

import dao.itf.UserViewDao
import domain.input.UserViewInput
import model.UserView
import play.api.db.Database

class AnormUserViewDao @Inject()(database: Database) extends UserViewDao{

  override def get(login: String): Seq[UserView] = {
    database.withConnection{
      implicit connection =>
        SQL"""select * from utilisateurs_vues where login=$login """.as(UserView.parser.*)
    }
  }

  override def getGeneric(): Seq[UserView] = {
    database.withConnection{
      implicit connection =>
        SQL"""select * from utilisateurs_vues where login isnull """.as(UserView.parser.*)
    }
  }

  /**
   * Changes only the visible flag of the one panel matching both login and panel; the
   * executeUpdate row count is discarded, so matching no row still returns normally.
   */
  override def updateVisiblePanel(userView: UserViewInput): Unit = {
    database.withConnection {
      implicit connection =>
        SQL"""UPDATE utilisateurs_vues SET
            visible=${userView.visible} WHERE login=${userView.login} and panneau=${userView.panel} """.executeUpdate()
    }
  }

  override def updateGeneric(userView: UserViewInput): Unit = {
    database.withConnection {
      implicit connection =>
        SQL"""UPDATE utilisateurs_vues SET
            visible=${userView.visible} WHERE login isnull and panneau=${userView.panel} """.executeUpdate()
    }
  }

  override def add(userView: UserViewInput): Unit = {
    database.withConnection {
      implicit connection =>
        SQL"""INSERT INTO utilisateurs_vues (login,module,panneau,visible,ordre,modeaffichage)
           VALUES (${userView.login},${userView.module},${userView.panel},${userView.visible},${userView.order},${userView.displayMode}) """.executeUpdate()

    }
  }
}
