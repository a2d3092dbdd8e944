/*
 * Handles user-related requests: each public handler validates a JSON message with a Play `Reads`,
 * calls the user, contact, filter, habilitation, layer and notification DAOs, and returns a JSON
 * string. That string is either the result, an object with an `error` code (400, 401, 404, 405,
 * 409 or 500), or update/insert/delete counts. The fields are JSON readers and
 * environment-variable names, and no mutable state is shared between calls. The account-creation
 * handlers chain the same steps: create a contact, insert the user with a hashed password, insert
 * habilitations, copy default map coordinates, then optionally trigger an init-password mail over
 * HTTP. Mobile notifications read a service-account file for a Firebase token, post one message
 * per device token and log how many were accepted.
 */
package controllers

import java.io.{File, FileInputStream, IOException}
import java.nio.charset.StandardCharsets
import java.text.Normalizer
import java.util.{Base64, UUID}

import com.google.auth.oauth2.ServiceAccountCredentials
import constants.{HabilitationConstants, UserStationConstant}
import dao.itf._
import dao.rpc.ContactDao
import domain._
import domain.input._
import domain.output.ContactOutput
import fr.aquasys.daeau.administration.itf.SieauParametersDao
import fr.aquasys.daeau.administration.model.SieauParameters
import fr.aquasys.daeau.materiel.domain.output.FileOutput
import fr.aquasys.daeau.notification.itf.MobilesNotificationDao
import fr.aquasys.daeau.notification.model.MobilesNotification
import fr.aquasys.daeau.referentials.parameter.itf.ParameterDao
import fr.aquasys.daeau.user.domain.UserFilterWithLinks
import fr.aquasys.daeau.user.itf._
import fr.aquasys.daeau.user.model.input.PasswordInput.passwordRead
import fr.aquasys.daeau.user.model.input._
import fr.aquasys.daeau.user.model._
import fr.aquasys.rabbitmq.util.LogUtil
import fr.aquasys.utils.notif.{NotificationContent, NotificationsUtil}
import fr.aquasys.utils.{StringUtil, UserUtil}
import javax.inject.Inject
import model.{UserLayer, UserParameter}
import org.apache.commons.io.FilenameUtils
import org.joda.time.DateTime
import org.postgresql.util.PSQLException
import play.api.db.Database
import play.api.libs.functional.syntax._
import play.api.libs.json._
import play.api.libs.ws.WSClient

import scala.concurrent.Await
import scala.concurrent.duration.DurationInt
import scala.util.matching.Regex
import scala.util.Properties
import scala.xml.XML

/**
  * Controller for user methods
  *
  * @param userDao User DAO
  * @param userPasswordDao User Password Dao
  * @param userStatisticDao User Statistic DAO
  * @param userBookmarkDao User Bookmark DAO
  * @param userFilterDao User Filter DAO
  * @param userHabilitationDao User Habilitation DAO
  * @param contactDao Contact DAO
  */
class UserController @Inject() (implicit userDao: UserDao, userPasswordDao: UserPasswordDao,
                                userStatisticDao: UserStatisticDao, userBookmarkDao: UserBookmarkDao,
                                userFilterDao: UserFilterDao, userHabilitationDao: UserHabilitationDao,
                                mobilesNotificationDao: MobilesNotificationDao, notificationUtil: NotificationsUtil,
                                logNotificationsDao: LogNotificationsDao, contactDao: ContactDao,
                                logUtil: LogUtil, parameterDao: ParameterDao, keyFigureDao: KeyFigureDao,
                                sieauParametersDao: SieauParametersDao, userLayerDao: UserLayerDao,
                                userParameterDao: UserParameterDao, userStationDao: UserStationDao,
                                ws: WSClient, database: Database) {

  /**
   * Name of the environment variable, not a path. Its value is the upload root: getOutputs strips
   * it from file paths, and getAccessToken uses it to locate service-account files.
   */
  val ftpRoot : String = "UPLOAD_DIRECTORY"
  /**
   * Name of the environment variable whose value getOutputs puts in front of each file path to
   * build a public URL.
   */
  val contentsUrl : String = "URL_UTILS"
  /**
   * Each extension appears only in all-lower and all-upper case, so a mixed spelling such as
   * `.Jpg` is not in the list.
   */
  val picturesExtensions: Seq[String] = Seq(".jpg", ".JPG", ".jpeg", ".JPEG", ".png", ".PNG", ".gif", ".GIF", ".img", ".IMG", ".jpe", ".JPE", ".bmp", ".BMP", ".tif", ".TIF")
  /**
   * Read with `sys.env(...)` in getAllApplicative, which throws `NoSuchElementException` when the
   * variable is unset.
   */
  val dirPicturesEnv = "PICTURES_DIRECTORY"

  /**
   * Reader for executeFilter. `module` and `code` are required, while a missing `parameters` array
   * becomes None, which sends executeFilter to the filter's stored parameters.
   */
  val userFilterAndParamReads: Reads[(String, String, Option[Seq[FilterParameter]])] = (
    (JsPath \ "module").read[String] and
      (JsPath \ "code").read[String] and
      (JsPath \ "parameters").readNullable[Seq[FilterParameter]]
    ).tupled

  /**
   * The `^` anchor means the match only succeeds at the very start of the lowercased request. For
   * example, "SELECT a FROM t" passes, while " select ..." with a leading space or "with x as
   * (...) select" is rejected with 405.
   */
  val pattern: Regex = "^select".r

  /**
   * `login` must be present for validation to succeed, but executeFilterRequest checks admin
   * rights on the caller's `user` argument instead.
   */
  val loginAndRequestReads: Reads[(String, String)] = (
    (JsPath \ "login").read[String] and
      (JsPath \ "request").read[String]
    ).tupled

  /**
   * Unlike userFilterAndParamReads, `parameters` is mandatory here, so a message without the array
   * fails validation with 400.
   */
  val loginRequestAndParamReads: Reads[(String, String, Seq[FilterParameter])] = (
    (JsPath \ "login").read[String] and
      (JsPath \ "request").read[String] and
      (JsPath \ "parameters").read[Seq[FilterParameter]]
    ).tupled

    // The `app` value selects both the Firebase project id and the service-account file used by
    // the private sendNotif.
    val notificationContentAndLoginsRead: Reads[(NotificationContent, Seq[String], String)] = (
    (JsPath \ "notificationContent").read[NotificationContent] and
      (JsPath \ "logins").read[Seq[String]] and
      (JsPath \ "app").read[String]
    ).tupled

  /**
   * Returns the user as UserOutput JSON, 404 when the login is unknown, or 400 when the message is
   * not a valid login.
   */
  def get(message : JsValue, headers : Map[String, Any], module : String, user : String): String = {
    message.validate[String](UserReadInput.loginValidator) match {
      case JsSuccess(login, _) =>
        //validate user exists
        val userO = userDao.get(login) match {
          case Some(user) => UserOutput.toUserOutput(user)
          // `return` inside the match leaves get entirely, so the serialisation below only runs
          // for a found user.
          case None => return notFound("cannot found user")
        }

        Json.toJson(userO).toString

      case JsError(_) =>
        badRequest("cannot parse JSON")
    }
  }

  /**
    * Delete user
    * @param message load user request
    */
  def delete(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    // Only the first element of the validated pair, the login to delete, is used.
    message.validate[(String, String)](UserReadInput.loginUserValidator).fold(
      error => {
        logUtil.error("Error validate Json to delete user :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      },
      validate => {
        val loginToDelete = validate._1

        //validate user exists
        if(userDao.get(loginToDelete).isEmpty) {
          logUtil.error("User not found for login : " + loginToDelete)
          Json.obj("error" -> 404).toString()
        }else {
          // The user row is deleted before the user's layers. Only the user delete count is
          // reported; the layer deletion result is discarded.
          val resultDelete = userDao.delete(loginToDelete)
          userLayerDao.deleteUserLayers(loginToDelete)
          Json.obj("update" -> 0, "insert" -> 0, "delete"-> resultDelete).toString()
        }
      }
    )
  }

  /**
    * Load list of user's bookmarks
    * @param message Load user bookmarks request
    */
  def getBookmarks(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    // Returns every bookmark of the validated login as a JSON array, which is empty when there are
    // none.
    message.validate[String](UserBookmark.userBookmarkReads) match {
      case JsSuccess(param, _) => {
        val bookmarks = userBookmarkDao.getAllByLogin(param)
        Json.toJson(bookmarks).toString()
      }
      case JsError(e) =>
        logUtil.error("Error validate Json to get bookmarks :\n" + JsError.toJson(e).toString())
        Json.obj("error" -> 400).toString()
    }
  }

  /**
    * Create bookmark
    * @param message Load create bookmark
    */
  def createBookmark(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    // Existence is checked with `get(bookmark)` before inserting, so an identical bookmark yields
    // 409 instead of a second row.
    message.validate[UserBookmark] match {
      case JsSuccess(bookmark, _) => {
        userBookmarkDao.get(bookmark) match {
          case None => {
            val resultInsert = userBookmarkDao.insert(bookmark)
            Json.obj("status" -> 200,"insert"-> resultInsert).toString()
          }
          case _ => Json.obj("error" -> 409, "message" -> ("bookmark already exists with identifiant : " + bookmark.identifiant)).toString()
        }
      }
      case JsError(e) =>
        logUtil.error("Error validate Json to create bookmark :\n" + JsError.toJson(e).toString())
        badRequest("Cannot parse JSON")
    }
  }

  /**
    * Delete bookmark
    * @param message Load delete bookmark
    */
  def deleteBookmark(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[UserBookmark] match {
      case JsSuccess(bookmark, _) => {
        // Status is 200 even when no row matched; the `delete` count then shows 0.
        val delete = userBookmarkDao.delete(bookmark)
        Json.obj("status" -> 200,"delete"-> delete).toString()
      }
      case JsError(e) =>
        logUtil.error("Error validate Json to delete bookmark :\n" + JsError.toJson(e).toString())
        badRequest("Cannot parse JSON")
    }
  }

  /**
    * Read all user that have the filter input
    */
  def getAllUsersOfFilter(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    // Validation errors return 400 without logging. On success, the DAO returns the users having
    // rights on the filter identified by module and code list.
    message.validate[(String, String)](UserFilter.userFilterReads).fold(
      error => {
        Json.obj("error" -> 400).toString()
      },
      params => {
        val filterModule = params._1
        val codeList = params._2

        val userFilterRights = userFilterDao.getAllUsersOfFilter(filterModule, codeList)

        Json.toJson(userFilterRights).toString()
      }
    )
  }

  /**
    * Read all filters' informations
    */
  def getAllFilters(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[String](UserFilter.loginReads) match {
      case JsSuccess(login, _) => {
        // The DAO result is checked for null and replaced by an empty list, so the response is
        // `[]` rather than a failure.
        var listFilter = userFilterDao.getAll(login)
        if (listFilter == null) {
          listFilter = List.empty[UserFilterWithLinks]
        }
        val user = userDao.get(login)

        // Only users whose `isAdmin` is exactly "1" see each filter's SQL selection and link
        // parameters. Any other caller, including an unknown login, gets copies with both fields
        // set to None.
        if (user.isDefined && user.get.isAdmin.isDefined && user.get.isAdmin.get == "1") {
          Json.toJson(listFilter).toString()
        } else {
          Json.toJson(listFilter.map(lf => lf.copy(filterSelection = None, link_parameters = None))).toString()
        }
      }
      case JsError(e) =>
        logUtil.error("Error validate Json to get filters :\n" + JsError.toJson(e).toString())
        Json.obj("error" -> 400).toString()
    }
  }

  /**
    * Execute the sql SELECT request of a saved filter, with the given parameters or the filter's own ones.
    */
  def executeFilter(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate(userFilterAndParamReads) match {
      case JsSuccess((module, codeList, parameters), _) => {
        val links = userFilterDao.get(module, codeList)
        // Request parameters take precedence only when they form a non-empty array. `Some(Seq())`
        // falls through to the stored parameters, just like None.
        if (parameters.getOrElse(Seq.empty).nonEmpty && links.filterSelection.isDefined) {
          // The DAO returns pairs, and only the first element of each is serialised.
          Json.toJson(userFilterDao.execute(links.filterSelection.get, parameters.get).map(_._1)).toString()
        } else if (links.filterSelection.isDefined) {
          // This branch relies on a filter that has a selection also having stored
          // `link_parameters`, because `Option.get` throws when they are None.
          Json.toJson(userFilterDao.execute(links.filterSelection.get, links.link_parameters.get).map(_._1)).toString()
        } else {
          logUtil.error("Error can't get filter to execute")
          Json.obj("error" -> 404).toString()
        }
      }
      case JsError(e) =>
        logUtil.error("Error validate Json to execute filter :\n" + JsError.toJson(e).toString())
        Json.obj("error" -> 400).toString()
    }
  }

  /**
    * Execute a SELECT request with parameters, for admin users only
    */
  def executeTmpFilter(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate(loginRequestAndParamReads).fold(
      error => {
        logUtil.error("Error validate Json to execute filter :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      },
      params => {
        val request = params._2
        val parameters = params._3

        // Admin rights are checked on the caller passed as `user`, not on the `login` inside the
        // message.
        userDao.get(user) match {
          // The pattern binds a User that shadows the `user` string argument. Admin means
          // `isAdmin` equal to "1".
          case Some(user) if user.isAdmin.contains("1") =>
            pattern.findFirstIn(request.toLowerCase) match {
              case Some(_) =>
                try {
                  // A `PSQLException` from the query becomes a 500 carrying the database message;
                  // any other exception propagates to the caller.
                  Json.toJson(userFilterDao.execute(request, parameters).map(_._1)).toString
                } catch {
                  case e: PSQLException =>
                    Json.obj("error" -> 500, "message" -> e.getMessage).toString
                }
              case _ =>
                logUtil.error("The filter does not start with Select")
                Json.obj("error" -> 405).toString
            }
          case _ =>
            logUtil.error("User is not admin => not authorized")
            Json.obj("error" -> 401).toString
        }
      }
    )
  }

  /**
    * Execute a SELECT request, for admin users only
    */
  def executeFilterRequest(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate(loginAndRequestReads) match {
      case JsSuccess((login, request), _) => {
        userDao.get(user) match {
          case Some(user) if user.isAdmin.contains("1") =>
            pattern.findFirstIn(request.toLowerCase) match {
              case Some(_) =>
                // Newlines are replaced by spaces before the query runs; carriage returns are left
                // as they are.
                val replaced = request.replaceAll("\n", " ")
                // Unlike executeTmpFilter, the request runs through `getList` with no parameters,
                // and no `PSQLException` handling surrounds it.
                Json.toJson(userFilterDao.getList(replaced)).toString
              case _ =>
                logUtil.error("The request does not start with Select")
                Json.obj("error" -> 405).toString
            }
          case _ =>
            logUtil.error("User is not admin => not authorized")
            Json.obj("error" -> 401).toString
        }
      }
      case JsError(e) =>
        logUtil.error("Error validate Json to execute filter :\n" + JsError.toJson(e).toString())
        Json.obj("error" -> 400).toString()
    }
  }

  /**
    * Insert a new Filter (view) in th DB
    */
  def insertFilter(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[UserFilterInput](UserFilterInput.userFilterInputRead).fold(
      error => {
        logUtil.error("Error validate Json to get filter input :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      },
      filter => {
        // The DAO returns the new filter id together with the insert count, and both are echoed
        // back.
        val (id, result) = userFilterDao.insert(filter)
        Json.obj("update" -> 0, "insert" -> result, "delete"-> 0, "id" -> id).toString()
      }
    )
  }

  /**
    * Update Filter in the database
    */
  def updateFilter(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[UserFilterInput](UserFilterInput.userFilterInputRead).fold(
      error => {
        logUtil.error("Error validate Json to get filter input :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      },
      filter => {
        // An absent or empty code list is rejected with 400 before any DAO call.
        if(filter.codeList.isEmpty){
          logUtil.error("Error validate Json to get filter code :\n")
          Json.obj("error" -> 400).toString()
        }else{
          Json.obj("update" -> userFilterDao.update(filter), "insert" -> 0, "delete"-> 0).toString()
        }
      }
    )
  }

  /**
    * Delete Filter in the database
    */
  def deleteFilter(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[(String, String)](UserFilterInput.userFilterDeleteRead).fold(
      error => {
        logUtil.error("Error validate Json to get filter input :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      },
      read => {
        val module = read._1
        val code = read._2
        // Deletes the filter identified by module and code and reports the DAO's delete count.
        Json.obj("update" -> 0, "insert" -> 0, "delete"-> userFilterDao.delete(module, code)).toString()
      }
    )
  }

  /**
    * Get all users from the database
    * @param message user request
    */
  def getAll(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    // Each user costs one statistics lookup for the last connection date.
    val usersOutput = userDao.getAll.map { u =>
      // `Option(...)` inside `flatMap` turns a statistic whose date is null into None.
      val lastConnexion = userStatisticDao.getLastConnection(u.login).flatMap(d => Option(d.statisticDate))
      val picture: Option[FileOutput] = None
      val pictureName = if(picture.isDefined) picture.get.name else ""

      if(!pictureName.isEmpty) {
        UserOutput.toUserOutput(u, lastConnexion, Some(pictureName))
      } else {
        UserOutput.toUserOutput(u, lastConnexion)
      }
    }

    Json.toJson(usersOutput).toString()
  }

  /**
    * Get all users from the database
    * @param message user request
    */
  def getAllLight(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    // Each light user is stringified separately and joined with commas inside brackets, so an
    // empty user list yields "[]".
    val usersOutput = userDao.getAll.map { u =>
      StringUtil.stringify(u.toLight)
    }.mkString(",")

    "[" + usersOutput + "]"
  }

  /**
    * Get all users from the database
    * @param message user request
    */
  def getAllApplicative(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    // For each applicative user, the last connection date is read and the pictures directory is
    // scanned.
    val usersOutput = userDao.getAllApplicative.map { u =>
      val lastConnexion = userStatisticDao.getLastConnection(u.login).flatMap(d => Option(d.statisticDate))
      val picture: Option[FileOutput]  = getPublicFilesFTP(Some(u.login), picturesExtensions, sys.env(dirPicturesEnv))
      // A found file's normalised name is passed to the output as the user's picture; otherwise
      // the output has no picture.
      val pictureName = if(picture.isDefined) picture.get.name else ""

      if(!pictureName.isEmpty) {
        UserApplicativeOutput.toUserApplicativeOutput(u, lastConnexion, Some(pictureName))
      } else {
        UserApplicativeOutput.toUserApplicativeOutput(u, lastConnexion)
      }
    }

    Json.toJson(usersOutput).toString
  }

  /**
    * Send mail when creating a user
    * @param login Login of the new user
    * @return Success of failure
    */
  private def sendMailCreateUser(login: String) : String = {
    // The host comes from USER_HOST; when that variable is unset, the URL is left as an empty
    // string.
    val resetUrl = Properties.envOrNone("USER_HOST") match {
      case Some(host) =>
        "http://" + host + "/initPassword"
      case _ =>
        ""
    }

    val postData = Json.obj(
      "login" -> login
    )

    val response = ws.url(
      resetUrl
    ).post(postData)
    // Blocks for at most 30 seconds; `Await.result` throws a `TimeoutException` that propagates
    // out of create or duplicate.
    val result = Await.result(response, 30.seconds)
    // Statuses 200, 404 and 409 from the remote service are passed through; any other status is
    // logged and reported as 500.
    result.status match {
      case 200 =>
        Json.obj("status" -> 200).toString()
      case 404 =>
        logUtil.error("User not found (status = 404) : " + login)
        Json.obj("error" -> 404).toString()
      case 409 =>
        logUtil.error("Conflict on init password (status = 409) : " + login)
        Json.obj("error" -> 409).toString()
      case _ =>
        logUtil.error("Error on init password (status = " + result.status + " ) : " + login)
        Json.obj("error" -> 500).toString()
    }
  }

  /**
    * Add default parameters X and Y for map
    * @param login Login of user
    */
  def addDefaultCoordinates(login: String) {
    // Loads every application parameter and keeps only the default map X, map Y and zoom entries.
    val applicationParameters : Seq[SieauParameters] = sieauParametersDao.getAll()
    val defaultCoordinates = applicationParameters.filter(ap =>
      ap.parameter.equals(UserStationConstant.DEFAULT_MAP_X_COORDINATE) ||
      ap.parameter.equals(UserStationConstant.DEFAULT_MAP_Y_COORDINATE) ||
      ap.parameter.equals(UserStationConstant.DEFAULT_MAP_ZOOM)
    )

    if (defaultCoordinates.nonEmpty) {
      // Each matching application parameter becomes one user parameter with the same name and
      // value. When none match, nothing is created.
      defaultCoordinates.map(coord =>
        userParameterDao.create(UserParameter(login, coord.parameter, coord.value))
      )
    }
  }

  /**
    * Create a user in all databases
    * @param message user request
    */
  def create(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    // The tuple holds the updating login, the new user's data and an optional flag that suppresses
    // the creation mail.
    message.validate[(String, UserCreateInput, Option[Boolean])](UserCreateInput.userCreateReadsMailOption).fold(
      error => badRequest("cannot parse JSON"),
      read => {
        val loginUpdate = read._1
        val input = read._2
        val dontSendMailOpt = read._3

        // A taken login returns 409 before any contact or user is written.
        if (userDao.get(input.login).isDefined) {
          logUtil.error("Username already taken :" + input.login)
          Json.obj("error" -> 409).toString()
        } else {
          val contactOutput = ContactOutput(name = input.name, email = input.email)
          // The contact is created first because the user row stores the contact id.
          val resultCreate = contactDao.createContact(contactOutput)

          val contactId = resultCreate.id match {
            case Some(id) =>
              id
            case None =>
              logUtil.error("Error on contact creation")
              // `return` exits create with 400. No user, habilitation or parameter is written in
              // this case.
              return Json.obj("error" -> 400).toString()
          }

          //Get the contact created to have his id
          val contactInput = contactDao.getContact(contactId)

          //Calculate the hash of a random initial password, set later through the init-password request
          val initialPassword = UUID.randomUUID().toString
          // The salt is the login followed by the random password, as bytes in the platform
          // charset. The random UUID password is never returned; only its hash is stored.
          val salt = input.login.concat(initialPassword).getBytes
          val hash = UserUtil.hashPassword(initialPassword, salt)

          // Applicative users start with status 5 and all others with status 0. A missing flag
          // counts as false.
          val isApplicative = input.isApplicative.getOrElse(false)

          val user = User(
            login = input.login,
            contactCode = Some(contactInput.id),
            updateDate = Some(DateTime.now()),
            loginMaj = Some(loginUpdate),
            status = Some(if(isApplicative) 5 else 0),
            isApplicative = input.isApplicative,
            password = Some(hash)
          )
          userDao.create(user)

          // Add for a non applicative user differents habilitations
          val allHabilitation = HabilitationConstants.getAll(userDao.getAllApplicative, onCreate = Some(true))
          // Default habilitations are derived from the current applicative users with the creation
          // flag set, then stored under the new login.
          val defaultUserHabilitation = UserHabilitation.toUserHabilitation(input.login, allHabilitation)

          userHabilitationDao.insert(defaultUserHabilitation)

          // Default map coordinates are copied only after the user row exists.
          addDefaultCoordinates(input.login)

          val dontSendMail = dontSendMailOpt.getOrElse(false)
          // A missing parameter and a parameter without a value are both treated as "NON".
          val paramDontSendMail = sieauParametersDao.get("dontSendMailOnCreateUser") match {
            case Some(param) =>
              param.value.getOrElse("NON")
            case None =>
              "NON"
          }

          // The mail is sent only when the request flag is absent or false and the parameter is
          // "NON". For example, a flag of None with the parameter missing sends the mail, and
          // create then returns the mail call's result.
          if (!dontSendMail && paramDontSendMail == "NON") {
            sendMailCreateUser(input.login)
          } else {
            Json.obj("status" -> 200).toString()
          }
        }
      }
    )
  }

  /**
   * Creates a new user that copies another user's record, contact, stations, parameters,
   * habilitations and layers.
   */
  def duplicate(message : JsValue, headers : Map[String, Any], module : String, user : String) : String = {
    // The tuple holds the updating login, the new user's data, the login to copy and an optional
    // no-mail flag.
    message.validate[(String, UserCreateInput, String, Option[Boolean])](UserCreateInput.userDuplicateReads).fold(
      error => {
        logUtil.error("Error validate Json to duplicate user :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      },
      validateRead => {
        val loginUpdate = validateRead._1
        val userCreateInput = validateRead._2
        val loginUserToCopy = validateRead._3

        val dontSendMail = validateRead._4.getOrElse(false)

        // The new login is checked before the source user, so a taken login yields 409 even when
        // the source does not exist.
        if (userDao.get(userCreateInput.login).isDefined) {
          logUtil.error("Username already taken :" + userCreateInput.login)
          Json.obj("error" -> 409).toString()
        } else {
          val userToCopy = userDao.get(loginUserToCopy)

          if (userToCopy.isEmpty) {
            logUtil.error("The user to be copied does not exist :" + loginUserToCopy)
            Json.obj("error" -> 404).toString()
          } else {
            // When the source has a contact, the new contact copies all its fields except name and
            // email, which come from the input. Otherwise a contact with just name and email is
            // created.
            val contactCreated = userToCopy.get.contactCode match {
              case Some(contactId) =>
                // The stored contact code is converted with `toInt` before the lookup.
                val contactInput = contactDao.getContact(contactId.toInt)

                val contactDuplicateInput = ContactDuplicateInput(
                  Some(userCreateInput.name),
                  Some(userCreateInput.email),
                  contactInput.address,
                  contactInput.postalBox,
                  contactInput.cityCode,
                  contactInput.phoneTel,
                  contactInput.fax,
                  contactInput.bankCode,
                  contactInput.desktopTel,
                  contactInput.mobile,
                  contactInput.socialReason,
                  contactInput.title,
                  contactInput.phoneTelSecond,
                  contactInput.comment,
                  contactInput.cedexCode,
                  contactInput.contributor,
                  contactInput.birthdate,
                  contactInput.contactFunction,
                  contactInput.noNewsLetterDate,
                  contactInput.noNewLetterLogin,
                  contactInput.cedex,
                  contactInput.additionalAddress,
                  contactInput.civility,
                  contactInput.identifier,
                  contactInput.countryCode,
                  contactInput.x,
                  contactInput.y,
                  contactInput.projection
                )
                contactDao.duplicateContact(contactDuplicateInput)
              case None =>
                val contactOutput = ContactOutput(name = userCreateInput.name, email = userCreateInput.email)
                contactDao.createContact(contactOutput)
            }

            //Calculate the hash of a random initial password, set later through the init-password request
            val initialPassword = UUID.randomUUID().toString
            val salt = userCreateInput.login.concat(initialPassword).getBytes
            val hash = UserUtil.hashPassword(initialPassword, salt)

            // Duplicate the user
            val userCreated = userToCopy.get.copy(
              login =  userCreateInput.login,
              contactCode = Some(contactCreated.id.getOrElse(return badRequest("Error on contact creation"))),
              updateDate = Some(DateTime.now()),
              loginMaj = Some(loginUpdate),
              deleteDate = None,
              uuid = None,
              status = None,
              password = Some(hash)

            )
            // The copy keeps every other field of the source, such as admin and applicative flags.
            // Delete date, uuid and status are cleared, and the password is replaced by the new
            // random hash.
            userDao.create(userCreated)

            // Duplicate all selected stations for the user to be copied
            val stationsToBeCopied = userStationDao.get(loginUserToCopy).map(station => {
              // Each selected station of the source is rewritten under the new login and inserted
              // as one batch.
              station.copy(login = userCreateInput.login)
            })
            userStationDao.insert(stationsToBeCopied)

            //Copy user parameters
            val parameters = userParameterDao.get(loginUserToCopy);

            // Splits the source's parameters into the three map-default entries and everything
            // else.
            val (coordinatesUserParameters, otherUserParameters) = parameters.partition(userParameter =>
              userParameter.parameter.equals(UserStationConstant.DEFAULT_MAP_X_COORDINATE) ||
              userParameter.parameter.equals(UserStationConstant.DEFAULT_MAP_Y_COORDINATE) ||
              userParameter.parameter.equals(UserStationConstant.DEFAULT_MAP_ZOOM)
            )

            // The source's own map defaults are copied when it has any. Otherwise the
            // application-wide defaults are applied through addDefaultCoordinates.
            if (coordinatesUserParameters.length > 0) {
              coordinatesUserParameters.map(parameter => {
                userParameterDao.create(UserParameter(userCreateInput.login, parameter.parameter, parameter.value))
              })
            } else {
              addDefaultCoordinates(userCreateInput.login)
            }

            // All remaining parameters are copied with the same name and value under the new
            // login.
            otherUserParameters.map(parameter => {
              userParameterDao.create(UserParameter(userCreateInput.login, parameter.parameter, parameter.value))
            })

            //Copy Habilitation with the value of the user to be copied
            val userHabilitations = userHabilitationDao.getAll(loginUserToCopy).map(habilitation => {
              // Habilitation codes are copied one for one under the new login.
              UserHabilitation(userCreateInput.login, habilitation.habilitation)
            })
            userHabilitationDao.insert(userHabilitations)

            //Copy theme
            val userThemes = userLayerDao.getUserLayersByUser(loginUserToCopy)
            // Every layer setting of the source is recreated field by field, with only the login
            // changed.
            userThemes.foreach( u =>
              userLayerDao.createUserLayer(UserLayer(u.themeId, u.layerId, u.visibility, u.piezometry, u.hydrometry, u.quality, u.pluviometry,
                u.homePage, u.referencials, u.productionUnit, u.distributionUnit, u.installation, u.catchment, u.resource, Some(userCreateInput.login)))
            )

            // The outcome matches create: the mail goes out only when the parameter is missing or
            // "NON" and the flag is not set. For example, a missing parameter with the flag false
            // sends the mail.
            val mailResult = sieauParametersDao.get("dontSendMailOnCreateUser") match {
              case Some(param) =>
                if (param.value.getOrElse("NON").equals("NON") && !dontSendMail) {
                  sendMailCreateUser(userCreateInput.login)
                } else {
                  Json.obj("status" -> 200).toString()
                }
              case None if dontSendMail  =>
                Json.obj("status" -> 200).toString()
              case None =>
                sendMailCreateUser(userCreateInput.login)
            }

            mailResult
          }
        }
      }
    )
  }

  /**
    * Update a user in all databases
    * @param message user request
    */
  def update(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    // The tuple holds the updating login and the new user data.
    message.validate[(String, UserInput)](UserInput.userUpdateRead).fold(
      error => {
        logUtil.error("Error validate Json to execute filter :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      },
      validateRead => {
        userDao.get(validateRead._2.login) match {
          case Some(_) =>
            // Stamps the update date and updating login, then getContact updates or creates the
            // contact before the user row is written.
            val userToUpdate = getContact(validateRead._2, User.toUser(validateRead._2.copy(updateDate = Some(DateTime.now()), updateLogin = Some(validateRead._1))))
            userDao.update(userToUpdate)
            Json.obj("status" -> 200).toString()
          case _ =>
            notFound("Can't find user to update with login : " + validateRead._2.login)
        }
      }
    )
  }

  /**
   * Reads all parameters only to touch the database. A database failure propagates as an
   * exception; otherwise the reply is a fixed OK object.
   */
  def zabbix(message : JsValue, headers : Map[String, Any], module : String, user : String) : String = {
    parameterDao.getAll

    Json.obj("status" -> 200, "acces BDD" -> "OK").toString()
  }

  def setDevice(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[MobilesNotification].fold(
      error => {
        logUtil.error("Error validate Json to get login :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      },
      mobilesNotification => {
        // The stored module is always the request's `module` argument, whatever the message
        // contained.
        val result = mobilesNotificationDao.setNewDevice(mobilesNotification.copy(module = Some(module)))

        Json.obj("status" -> 200, "deviceSet" -> result).toString()
      }
    )
  }

  def sendNotif(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate(notificationContentAndLoginsRead).fold(
      error => {
        logUtil.error("Error validate Json to get login :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      },
      read => {
        val notificationContent: NotificationContent = read._1
        val logins: Seq[String] = read._2
        val app : String = read._3

        // Returns the number of device tokens for which the messaging service answered 200.
        val result = sendNotif(notificationContent, Some(logins), app)(ws)

        // Records the caller, title, body, logins joined with ";", app and send count, even when
        // nothing was sent.
        logNotificationsDao.createLogNotif(LogNotification(user, title = notificationContent.title, content = notificationContent.body, users = Some(logins.mkString(";")), app = Some(app), nbSends = Some(result)))

        // `notifSend` is true as soon as at least one device accepted the message.
        Json.obj("status" -> 200, "notifSend" -> (result>0), "nbNotifs" -> result).toString()
      }
    )
  }
  /**
   * Messaging OAuth scope requested for the service-account token.
   */
  private val MESSAGING_SCOPE = "https://www.googleapis.com/auth/firebase.messaging"
  private val SCOPES = Array[String](MESSAGING_SCOPE)

  @throws[IOException]
  private def getAccessToken(app:String) : String = {
    // The credentials file path is the upload root, then "_DATA", a separator and
    // "service-account-<app>.json". For example, app "iryqua" reads "service-account-iryqua.json"
    // in that folder. An unset variable throws.
    val jsonPath = sys.env.getOrElse(ftpRoot, throw new Exception(ftpRoot + " is not in env"))

    val stream = new FileInputStream(jsonPath + "_DATA" + File.separator + "service-account-" + app +".json")
    // `finally` closes the stream even when the credentials cannot be parsed.
    val googleCredentials = try ServiceAccountCredentials.fromStream(stream)
      .createScoped(java.util.Arrays.asList(MESSAGING_SCOPE)) finally stream.close()
    // `refresh()` fetches a new access token over the network before its value is read.
    googleCredentials.refresh()
    googleCredentials.getAccessToken.getTokenValue
  }


  /**
    * Get all mobile notifications
    * @param message user request
    */
  def getAllMobileNotifications(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    Json.toJson(mobilesNotificationDao.getAll).toString()
  }

  /**
    * Send notif for mobile
    * @param logins login to send
    */
  private def sendNotif(notifContent: NotificationContent, logins: Option[Seq[String]], app : String)(implicit ws: WSClient): Int = {
    // For "iryqua", the project id comes from a stored parameter parsed with `toLong`; a missing
    // or empty value throws, and a non-numeric value raises `NumberFormatException`. Any other app
    // uses a fixed project id.
    val projectId: Long = app match {
      case "iryqua" => sieauParametersDao.get("firebaseProjectIdIryqua", "AGRI") match {
        case Some(param) if param.value.isDefined =>
          param.value.get.toLong
        case Some(_) =>
          throw new Exception("Parameters firebaseProjectIdIryqua is incorrect")
        case _ =>
          throw new Exception("Parameters firebaseProjectIdIryqua is undefined")
      }
      case _=> 1001888693629L
    }
    // One token is fetched per call and reused for every device.
    val googleToken = getAccessToken(app)
    // The body is wrapped in a root element and parsed as XML so only its text is kept. `&nbsp;`
    // becomes a numeric entity because XML defines no such named entity. For example,
    // "<b>Hi</b>&nbsp;you" gives "Hi" followed by a non-breaking space and "you". A missing body
    // gives an empty string.
    val body = XML.loadString("<root>" + notifContent.body.getOrElse("").replaceAll("&nbsp;", "&#160;") + "</root>").text
    // `logins.get` requires Some; the public handler always passes one. Devices are posted one
    // after another, each awaited up to 5 minutes, and each 200 counts 1. For example, 3 tokens
    // with 2 accepted return 2.
    notificationUtil.getRegistrationId(logins.get).map(deviceToken => {
      // FCM_URL, when set, replaces the default messaging host.
      val url = Properties.envOrElse("FCM_URL", "https://fcm.googleapis.com") + "/v1/projects/" + projectId + "/messages:send"
      val result = Await.result(ws.url(url).withHttpHeaders(
        "Authorization" -> s"Bearer $googleToken"
      ).withRequestTimeout(5.minute).post(Json.obj("message" -> Json.obj("token" -> deviceToken, "notification" -> Json.obj("body" -> body, "title" -> notifContent.title)))), 5.minute)

      result.status match {
        case 200 => 1
        case _ => 0
      }
    }).sum
  }

  /**
    * Get or create contact for the user
    * @param userInput the input to create the user
    * @param user the user create with input
    * @return the user with the contact code
    */
  def getContact(userInput: UserInput, user: User): User = {
    // With a contact code, the existing contact's name, phone, mobile and email are overwritten
    // from the input and the user is returned unchanged.
    if (userInput.contactCode.isDefined) {
      val contact = contactDao.getContact(userInput.contactCode.get.toInt)

      val contactToUpdate = contact.copy(
        id = userInput.contactCode.get.toInt,
        name = Some(userInput.contactName),
        phoneTel = userInput.contactTel,
        mobile = userInput.contactMobile,
        email = userInput.contactEmail)

      contactDao.updateContact(contactToUpdate)

      user
    } else {
      // Without a contact code, a new contact is created with an empty email if none was given.
      // Its id is set on the user, or the user is returned without a contact code when no id comes
      // back.
      val contactToCreate = ContactOutput(name = userInput.contactName, email = userInput.contactEmail.getOrElse(""))
      val resultCreate = contactDao.createContact(contactToCreate)

      resultCreate.id match {
        case Some(id) => user.copy(contactCode = Some(id))
        case None => user
      }
    }
  }

  /**
    * Update the password of a user
    * @param message user request
    */
  def changePassword(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    // The password arrives Base64-encoded. Invalid Base64 makes the decoder throw
    // `IllegalArgumentException`, which is not turned into a 400.
    message.validate[PasswordInput].fold(
      error => {
        logUtil.error("Error validate Json to change password :\n" + JsError.toJson(error).toString())

        Json.obj("error" -> 400).toString()
      },
      passwordInput => {
        userDao.get(passwordInput.login) match {
          case Some(user) =>
            // Update the new password of the user
            val arrayByte = Base64.getDecoder.decode(passwordInput.password)
            val password = new String(arrayByte, StandardCharsets.UTF_8)

            //Calculate password hash
            val salt = passwordInput.login.concat(password).getBytes
            // The hash uses the same salt scheme as creation: the login followed by the plain
            // password.
            val hash = UserUtil.hashPassword(password, salt)

            // Only the password is written, through the password DAO. The uuid, status and update
            // fields are left as they were, unlike updatePassword.
            userPasswordDao.updatePassword(user.login, hash)
            Json.obj("status" -> 200).toString()
          case None =>
            notFound("Can't find user to update with login : " + passwordInput.login)
        }
      }
    )
  }

  /**
    * Update the password of a user
    * @param message user request
    */
  def updatePassword(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    // Sets a new password and also rewrites the user row with a fresh uuid, status 0 and the given
    // update login.
    message.validate[PasswordInput].fold(
      error => {
        logUtil.error("Error validate Json to update password :\n" + JsError.toJson(error).toString())

        Json.obj("error" -> 400).toString()
      },
      passwordInput => {
        userDao.get(passwordInput.login) match {
          case Some(user) =>
            // Update the new password of the user
            val arrayByte = Base64.getDecoder.decode(passwordInput.password)
            val newPassword = new String(arrayByte, StandardCharsets.UTF_8)

            //Calculate new password hash
            val salt = user.login.concat(newPassword).getBytes
            // The salt uses the stored login rather than the login from the message.
            val hash = UserUtil.hashPassword(newPassword, salt)

            // Generate a new UUID
            val uuid = UUID.randomUUID().toString
            // A new random uuid and status 0 are saved together with the hash in a single user
            // update.
            val newUser = user.copy(
              uuid = Some(uuid),
              updateDate = Some(DateTime.now),
              loginMaj = passwordInput.loginMaj,
              status = Some(0),
              password = Some(hash)
            )

            // Update the user in the user table
            userDao.update(newUser)

            Json.obj("status" -> 200).toString()
          case None =>
            notFound("Can't find user to update with login : " + passwordInput.login)
        }
      }
    )
  }

  /**
   * Logs the message and returns the 400 error object used by several handlers.
   */
  private def badRequest(message: String) = {
    logUtil.error(message)
    Json.obj("error" -> 400).toString()
  }

  /**
   * Logs the message and returns the 404 error object.
   */
  private def notFound(message: String) = {
    logUtil.error(message)
    Json.obj("error" -> 404).toString()
  }

  /**
   * Logs the message and returns an error object with code 403.
   */
  private def notAuthorized(message: String) = {
    logUtil.error(message)
    Json.obj("error" -> 403).toString()
  }

  /**
   * Each byte becomes two lowercase hex digits, with negative bytes formatted as unsigned. For
   * example, bytes 10 and -1 give "0aff".
   */
  def convertBytesToHex(bytes: Seq[Byte]): String = {
    val sb = new StringBuilder
    for (b <- bytes) {
      sb.append(String.format("%02x", Byte.box(b)))
    }
    sb.toString
  }

  /**
    *
    * @param name Optionnal name of the Files to filter and get
    * @param extensions Extensions of Files to get
    * @param path Path. Important : Add "/" at the end of the path. For exemple "DIRECTORY/"
    */
  def getPublicFilesFTP(name: Option[String] = None, extensions: Seq[String], path: String) = {
    import _root_.util.FolderUtil._
    // Lists the files under the path that have one of the extensions. When no list is returned,
    // the result is None.
    getAllListOfFilesWithExtensions(new File(path), extensions) match {
      case Some(listFiles) =>
        val result = getOutputs(listFiles)

        val filteredResult = name match {
          // Returns the first file whose normalised name contains the lowercased code. For
          // example, login "ABC1" matches "abc1.jpg" but also "xabc12.png".
          case Some(codeName) => result.find(f => f.name.contains(codeName.toLowerCase))
          // Without a name, nothing is returned even when files exist.
          case None => None
        }

        if (!filteredResult.isEmpty) {
          filteredResult
        } else {
          logUtil.debug("No files found with name: " + name)
          None
        }
      case _ =>
        logUtil.debug("No files found")
        None
    }
  }

  def getOutputs(listOfFiles : Seq[File]) : Seq[FileOutput] = {
    listOfFiles.map(file => {
      // Lowercases the name, decomposes accented letters and drops every non-ASCII character, so
      // "Été.PNG" becomes "ete.png".
      val normalizerName: String = Normalizer.normalize(file.getName.toLowerCase(), Normalizer.Form.NFD)
          .replaceAll("[^\\p{ASCII}]", "")

      // `getName` keeps only the last path segment of the normalised name.
      val name = FilenameUtils.getName(normalizerName)

      // Both environment variables are read for each file, and a missing one throws.
      val contentsPathUrl = sys.env.getOrElse(contentsUrl, throw new Exception("URL_UTILS is not in env"))
      val ftpRootPath = sys.env.getOrElse(ftpRoot, throw new Exception("UPLOAD_DIRECTORY is not in env"))

      // Double slashes and backslashes become single forward slashes before the upload root is
      // removed, so the root value must use forward slashes to match. For example, a root of
      // "/data" and the file "/data/pictures/a.png" give the URL prefix followed by
      // "/pictures/a.png". The path keeps its original case.
      val normalizedPath = file.getAbsolutePath
        .replaceAll("//", "/")
        .replaceAll("\\\\", "/")     // In case application is on WINDOWS
        .replace(ftpRootPath, "")

      // Size is in bytes and the modification time in milliseconds, as returned by `File`.
      FileOutput(contentsPathUrl + normalizedPath, name, file.length(), file.lastModified())
    })
  }

  /**
    * Create a user from aquaDB in all databases
    * @param message user request
    */
  def createUserAquaDB(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    // Creates a user from a login and a plain password, without sending any mail.
    message.validate[UserAquadbCreateInput].fold(
      error => badRequest("cannot parse JSON")
      ,
      userCreateInput => {
        if (userDao.get(userCreateInput.login).isDefined) {
          logUtil.error("Username already taken :" + userCreateInput.login)
          Json.obj("error" -> 409).toString()
        } else {
          // The contact's email is set to the login value.
          val contactOutput = ContactOutput(name = userCreateInput.name, email = userCreateInput.login)
          val resultCreate = contactDao.createContact(contactOutput)

          val contactId = resultCreate.id match {
            case Some(id) =>
              id
            case None =>
              logUtil.error("Error on contact creation")
              return Json.obj("error" -> 400).toString()
          }

          //Get the contact created to have his id
          val contactInput = contactDao.getContact(contactId)

          //Calculate password hash
          val salt = userCreateInput.login.concat(userCreateInput.passwd).getBytes
          // The supplied password is hashed with the usual salt of the login followed by the
          // password.
          val hash = UserUtil.hashPassword(userCreateInput.passwd, salt)

          // No status and no updating login are set, and the user is always non-applicative.
          val user = User(
            login = userCreateInput.login,
            contactCode = Some(contactInput.id),
            updateDate = Some(DateTime.now()),
            isApplicative = Some(false),
            password = Some(hash)
          )
          userDao.create(user)

          // Add for a non applicative user differents habilitations
          val allHabilitation = HabilitationConstants.getAll(userDao.getAllApplicative.filter(user => user.login.equalsIgnoreCase("AQUADB")), onCreate = Some(true))
          // Habilitations come only from the applicative user whose login equals "AQUADB",
          // ignoring case. If that user is absent, an empty list is passed.
          val defaultUserHabilitation = UserHabilitation.toUserHabilitation(userCreateInput.login, allHabilitation)

          userHabilitationDao.insert(defaultUserHabilitation)

          addDefaultCoordinates(userCreateInput.login)

          // Returns 200 once habilitations and default coordinates are stored; no init-password
          // mail is triggered.
          Json.obj("status" -> 200).toString()
        }
      }
    )
  }
}
