/*
 * Reads and writes rows of utilisateurs_carto, where each row holds a set of visibility flags for
 * one combination of theme, map layer and login. Each method borrows a connection from the
 * injected Database, runs one SQL statement and either parses the rows with UserLayer.parser or
 * returns the affected row count. Values are written into the SQL through Anorm's interpolator, so
 * they are sent as bound parameters. Finders taking Option arguments turn each None into an "is
 * null" test, because "= NULL" never matches in SQL. Only assignThemeToUsers runs several
 * statements, and it runs them inside one transaction.
 */
package dao

import javax.inject.Inject

import anorm.SqlParser._
import anorm._
import dao.itf.UserLayerDao
import model.UserLayer
import play.api.db.Database

class AnormUserLayerDao @Inject() (database: Database) extends UserLayerDao {

  override def getUserLayers(): Seq[UserLayer] = {
    database.withConnection { implicit c =>
      SQL"""SELECT * FROM utilisateurs_carto""".as(UserLayer.parser.*)
    }
  }

  /**
   * Picks one of two queries. Some(x) keeps the rows whose idtheme equals x, and None keeps only
   * the rows with no theme.
   */
  override def getUserLayerByTheme(idTheme: Option[Int]): Seq[UserLayer] = {
    database.withConnection { implicit c =>
      idTheme match {
        case Some(theme) => SQL"""SELECT * FROM utilisateurs_carto where idtheme = $idTheme""".as(UserLayer.parser.*)
        case None => SQL"""SELECT * FROM utilisateurs_carto where idtheme is null""".as(UserLayer.parser.*)
      }
    }
  }

  /**
   * Finds the row by its theme, layer and login and overwrites all twelve visibility columns. It
   * returns the number of rows changed, which is 0 when no row matches those three keys.
   */
  override def updateUserLayer(userLayer: UserLayer): Int = {
    database.withConnection { implicit c =>
      SQL"""UPDATE utilisateurs_carto
                  set visible = ${userLayer.visibility},
                      visiblepiezo = ${userLayer.piezometry},
                      visiblehydro = ${userLayer.hydrometry},
                      visiblequalito = ${userLayer.quality},
                      visiblepluvio = ${userLayer.pluviometry},
                      visibleaccueil = ${userLayer.homePage},
                      visiblereferentiels = ${userLayer.referencials},
                      visibleunitesprod = ${userLayer.productionUnit},
                      visibleunitesdistrib = ${userLayer.distributionUnit},
                      visibleinstallation = ${userLayer.installation},
                      visiblecaptage = ${userLayer.catchment},
                      visibleressource = ${userLayer.resource}
                  where idTheme = ${userLayer.themeId}
                  and idCouche = ${userLayer.layerId}
                  and login = ${userLayer.login}""".executeUpdate
    }
  }

  /**
   * The column list is named, so the order of the values follows that list and not the table's
   * column order. It returns the insert count, normally 1.
   */
  override def createUserLayer(userLayer: UserLayer): Int = {
    database.withConnection { implicit c =>
      SQL"""INSERT INTO utilisateurs_carto(idtheme, idcouche, visible, visiblepiezo, visiblehydro, visiblequalito,
                   visiblepluvio, visibleaccueil, visiblereferentiels, visibleunitesprod, visibleunitesdistrib,
                   visibleinstallation, login, visiblecaptage, visibleressource) VALUES (${userLayer.themeId}, ${userLayer.layerId},
                ${userLayer.visibility}, ${userLayer.piezometry}, ${userLayer.hydrometry},
                ${userLayer.quality}, ${userLayer.pluviometry}, ${userLayer.homePage}, ${userLayer.referencials},
                ${userLayer.productionUnit}, ${userLayer.distributionUnit}, ${userLayer.installation},
                ${userLayer.login}, ${userLayer.catchment}, ${userLayer.resource})""".executeUpdate
    }
  }

  /**
   * Replaces the per-user rows of a theme with a full set of rows for the given logins. It deletes
   * every row of the theme that has a login, then inserts one row for each pair of user and layer,
   * using the layers linked to the theme in carto_couches_liens.
   */
  override def assignThemeToUsers(users: Seq[String], themeId: Int): Int = {
    // A transaction commits the delete and the inserts together, so a failed insert rolls back the
    // delete too.
    database.withTransaction { implicit c =>
      // The delete runs even when users is empty, so an empty list just clears the theme's user
      // rows. Rows with a null login are kept.
      val res = SQL"DELETE FROM utilisateurs_carto WHERE idtheme = $themeId AND login IS NOT NULL".executeUpdate()
      if (users.nonEmpty) {
        val layersId:Seq[Int] = SQL"""SELECT idcouche FROM carto_couches_liens WHERE idtheme = $themeId""".as(int("idcouche").*)
        if (layersId.nonEmpty) {
          val insertedRows = users.flatMap { user =>
            val login = String.valueOf(user)
            layersId.map { layerId =>
              // The VALUES list has no column names, so it depends on the table's column order:
              // theme, layer, ten true flags, login, two nulls, then two more true flags. Adding
              // or reordering columns in the table would break this insert.
              SQL"""INSERT INTO utilisateurs_carto VALUES ($themeId,$layerId,true,true,true,true,true,true,true,true,true,true,$login,null,null,true,true)""".executeUpdate()
            }
          }
          // Returns the total number of inserted rows. For 2 users and 3 layers that is 6 inserts
          // of one row each, so 6. If nothing was inserted, it returns the number of rows deleted
          // instead.
          if (insertedRows.nonEmpty) {
            insertedRows.sum
          } else {
            res
          }
        } else {
          res
        }

      } else {
        res
      }
    }
  }

  /**
   * Deletes the one row that matches theme, layer and login, and returns 0 when none matches.
   */
  override def deleteUserLayer(userLayer: UserLayer): Int = {
    database.withConnection { implicit c =>
      SQL"""DELETE FROM utilisateurs_carto where idTheme = ${userLayer.themeId}
                  and idCouche = ${userLayer.layerId}
                  and login = ${userLayer.login}""".executeUpdate
    }
  }

  /**
   * Deletes every row for this login across all themes and layers and returns how many rows went.
   */
  override def deleteUserLayers(login: String): Int = {
    database.withConnection { implicit c =>
      SQL"""DELETE FROM utilisateurs_carto where login = $login""".executeUpdate
    }
  }

  /**
   * Uses the same Some or None split as getUserLayerByTheme, applied to idcouche.
   */
  override def getUserLayerByLayer(idLayer: Option[Int]): Seq[UserLayer] = {
    database.withConnection { implicit c =>
      idLayer match {
        case Some(layer) => SQL"""SELECT * FROM utilisateurs_carto where idcouche = $idLayer""".as(UserLayer.parser.*)
        case None => SQL"""SELECT * FROM utilisateurs_carto where idcouche is null""".as(UserLayer.parser.*)
      }
    }
  }

  /**
   * Each of the four cases pairs "= value" for a Some argument with "is null" for a None argument.
   * So (Some(3), None) keeps the rows of layer 3 that have no login.
   */
  override def getUserLayerByLayerAndUser(idLayer: Option[Int], login: Option[String]): Seq[UserLayer] = {
    database.withConnection { implicit c =>
      (idLayer, login) match {
        case (Some(layer), Some(name)) =>
          SQL"""SELECT * FROM utilisateurs_carto where idcouche = $idLayer
                                 and login = $login
                               """.as(UserLayer.parser.*)
        case (Some(layer), None) =>
          SQL"""SELECT * FROM utilisateurs_carto where idcouche = $idLayer
                                 and login is null
                               """.as(UserLayer.parser.*)
        case (None, Some(name)) =>
          SQL"""SELECT * FROM utilisateurs_carto where idcouche is null
                                 and login = $login
                               """.as(UserLayer.parser.*)
        case (None, None) =>
          SQL"""SELECT * FROM utilisateurs_carto where idcouche is null
                                 and login is null
                               """.as(UserLayer.parser.*)
      }
    }
  }

  /**
   * Works like getUserLayerByLayerAndUser but filters on idtheme instead of idcouche.
   */
  override def getUserLayerByThemeAndUser(idTheme: Option[Int], login: Option[String]): Seq[UserLayer] = {
    database.withConnection { implicit c =>
      (idTheme, login) match {
        case (Some(theme), Some(name)) => SQL"""SELECT * FROM utilisateurs_carto where idtheme = $idTheme
                                 and login = $login
                               """.as(UserLayer.parser.*)
        case (Some(theme), None) => SQL"""SELECT * FROM utilisateurs_carto where idtheme = $idTheme
                                 and login is null
                               """.as(UserLayer.parser.*)
        case (None, Some(name)) => SQL"""SELECT * FROM utilisateurs_carto where idtheme is null
                                 and login = $login
                               """.as(UserLayer.parser.*)
        case (None, None) => SQL"""SELECT * FROM utilisateurs_carto where idtheme is null
                                 and login is null
                               """.as(UserLayer.parser.*)
      }

    }
  }

  /**
   * The login must match exactly, so this returns no rows that have a null login.
   */
  override def getUserLayersByUser(login: String): Seq[UserLayer] = {
    database.withConnection { implicit c =>
      SQL"""SELECT * FROM utilisateurs_carto where login = $login
               """.as(UserLayer.parser.*)
    }
  }

  /**
   * Covers all eight combinations of present and absent keys, and each None becomes an "is null"
   * test. For example, (Some(1), None, Some("a")) looks for theme 1, no layer and login "a".
   * singleOpt returns None when no row matches and raises an error when more than one row matches.
   */
  override def getUserLayerByThemeAndLayerAndUser(idTheme: Option[Int], idLayer: Option[Int], login: Option[String]): Option[UserLayer] = {
    database.withConnection { implicit c =>
      (idTheme, idLayer, login) match {
        case (Some(theme), Some(layer), Some(name)) => SQL"""SELECT * FROM utilisateurs_carto where idtheme = $idTheme
                                         and idcouche = $idLayer and login = $login
                                       """.as(UserLayer.parser.singleOpt)
        case (Some(theme), Some(layer), None) => SQL"""SELECT * FROM utilisateurs_carto where idtheme = $idTheme
                                          and idcouche = $idLayer and login is null
                                       """.as(UserLayer.parser.singleOpt)
        case (Some(theme), None, Some(name)) => SQL"""SELECT * FROM utilisateurs_carto where idtheme = $idTheme
                                         and idcouche is null and login = $login
                                       """.as(UserLayer.parser.singleOpt)
        case (Some(theme), None, None) => SQL"""SELECT * FROM utilisateurs_carto where idtheme = $idTheme
                                         and idcouche is null and login is null
                                       """.as(UserLayer.parser.singleOpt)
        case (None, Some(layer), Some(name)) => SQL"""SELECT * FROM utilisateurs_carto where idtheme is null
                                         and idcouche = $idLayer and login = $login
                                       """.as(UserLayer.parser.singleOpt)
        case (None, Some(layer), None) => SQL"""SELECT * FROM utilisateurs_carto where idtheme is null
                                         and idcouche =$idLayer and login is null
                                       """.as(UserLayer.parser.singleOpt)
        case (None, None, Some(name)) => SQL"""SELECT * FROM utilisateurs_carto where idtheme is null
                                         and idcouche is null and login = $login
                                       """.as(UserLayer.parser.singleOpt)
        case (None, None, None) => SQL"""SELECT * FROM utilisateurs_carto where idtheme is null
                                         and idcouche is null and login is null
                                       """.as(UserLayer.parser.singleOpt)
      }

    }
  }
}
