package dao

import anorm._
import dao.itf.UserModuleDao
import fr.aquasys.daeau.user.itf.UserDao
import fr.aquasys.daeau.user.model.{User, UserHabilitation}

import model.UserParameter
import javax.inject.Inject

import play.api.db.Database

/**
  * User module DAO implementation
  * @param database provide database connection pool
  * @param userDao user data access object
  */
class AnormUserModuleDao @Inject() (database: Database, userDao: UserDao) extends UserModuleDao {

  /**
    * @inheritdoc
    */
  override def getAllUsersModuleAccess: Seq[UserHabilitation] = {
    // Keeps only applicative users' habilitations with no '_' whose last character is changed by
    // lower(), so it ends in an uppercase letter. The filter on u.applicatif drops rows with no
    // matching user.
    database.withConnection { implicit c =>
      SQL"""
                select uh.login, uh.habilitation from utilisateurs_habilitations uh
                left join utilisateurs u on u.login = uh.login
                where u.applicatif = true
                and position('_' in uh.habilitation) = 0
                and substring(uh.habilitation, char_length(uh.habilitation)) != lower(substring(uh.habilitation, char_length(uh.habilitation)))
            """.as(UserHabilitation.parser.*)
    }
  }

  /**
    * @inheritdoc
    */
  override def getUsersModule(module: String): Seq[User] = {
    database.withConnection { implicit connection =>
      // Only non-applicative users holding exactly this module are returned. Distinct removes
      // repeated rows from the joins.
      SQL"""
            select distinct u.*, c.codecommune from utilisateurs u
            left join utilisateurs_habilitations uh on u.login = uh.login
            left join contacts c on u.codecontact = c.codecontact
            where u.applicatif = false and uh.habilitation = $module
        """.as(User.parser.*)
    }
  }

  /**
    * Update the list of user that have an access to a module
    * @param module the module
    * @param logins the list of users that will have an access to the module
    * @return the number of inserted rows
    */
  override def updateUsersModule(module: String, logins: Seq[String]): Int = {
    database.withTransaction { implicit c =>
      val loginsWithModuleAccess =
        // With no logins the lookup is skipped, so no query with an empty IN list is sent.
        if (logins.isEmpty) Seq.empty[String]
        else SQL"""
            select distinct login from utilisateurs_habilitations
            where habilitation = 'OBSERVATORY'
            and login in ($logins)""".as(SqlParser.scalar[String].*)
      // Every holder of the module is removed before the given logins are re-inserted. The
      // transaction makes the delete and inserts commit or roll back together.
      SQL"""DELETE FROM utilisateurs_habilitations where habilitation = $module""".executeUpdate()
      logins.map(login => {
        val observatoryInserted =
          // OBSERVATORY is added for each login that lacked it. A login listed twice is inserted
          // twice.
          if (!loginsWithModuleAccess.contains(login))
            SQL"""INSERT INTO utilisateurs_habilitations (login, habilitation) VALUES ($login, 'OBSERVATORY')""".executeUpdate()
          else 0
        // The returned total counts both the OBSERVATORY rows and the module rows.
        observatoryInserted +
          SQL"""INSERT INTO utilisateurs_habilitations (login, habilitation) VALUES ($login, $module)""".executeUpdate()
      }).sum
    }
  }

  /**
    * Get the parameters of the users having a parameter with the given url, plus the token of the first one
    * @return the module parameters
    */
  override def getModuleParametersByUrl(url: String): Seq[UserParameter] = {
    database.withConnection { implicit connection =>
      val moduleParams = SQL"""
            SELECT up.*
            FROM utilisateurs_parametres up
            WHERE up.login IN (
                SELECT upp.login
                FROM utilisateurs_parametres upp
                WHERE upp.valeur = $url
            );
        """.as(UserParameter.parser.*)
      // The token row is appended only when some parameter matched, using the first row's login.
      if(moduleParams.nonEmpty){
        val login = moduleParams.head.login
        // Throws NoSuchElementException if that login has no user.
        val user = userDao.get(login).get
        moduleParams :+ UserParameter(login, "token", user.token, user.endDate)
      } else {
        moduleParams
      }
    }
  }

  /**
    * Get the parameters of the applicative users
    * @return the applicative users parameters
    */
  override def getApplicativeUsersParameters: Seq[UserParameter] = {
    database.withConnection { implicit connection =>
      SQL"""
            select up.*
            from utilisateurs_parametres up
            where up.login in (
                select login
                from utilisateurs u
                where u.applicatif = true
            );
        """.as(UserParameter.parser.*)
    }
  }

}
