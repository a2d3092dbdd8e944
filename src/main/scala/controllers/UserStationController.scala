/*
 * Answers JSON messages about which stations a user may see, and stores the stations assigned to a
 * user. Each public message method validates its input with a Reads; on failure it logs the errors
 * and returns {"error":400}, and otherwise it returns JSON as a string. Access is worked out by
 * the private getUserStationAvailable, which picks the habilitation pair for a station type and
 * hands it to getStationAvailable. That method merges the user's habilitations, those of the
 * applicative user tied to the module, and stored, contributor and network stations into a list of
 * codes or a single ALL or FORBIDEN marker. getUserStationRights turns a station code into an id
 * with SQL and checks it against that list.
 */
package controllers

import javax.inject.Singleton

import com.google.inject.Inject

import anorm.SqlStringInterpolation
import anorm.SqlParser
import constants.{HabilitationConstants, UserStationConstant}
import dao.rpc.{DistributionStationLinkDao, PiezometerNetworkLinkDao, ProductionStationLinkDao, QualitometerNetworkLinkDao}
import domain.input.LinkStation
import fr.aquasys.constants.StationTypeConstants
import fr.aquasys.daeau.station.domain.StationRights
import fr.aquasys.daeau.user.itf.{UserDao, UserHabilitationDao, UserStationDao}
import fr.aquasys.daeau.user.model._
import fr.aquasys.rabbitmq.util.LogUtil
import fr.aquasys.utils.{CommonReadUtil, StationTypeUtil}
import play.api.db.Database
import play.api.libs.functional.syntax._
import play.api.libs.json._

/**
 * The constructor parameters are declared implicit, so every injected DAO, the logger and the
 * database are also in implicit scope inside this class.
 */
@Singleton
class UserStationController @Inject() (implicit userStationDao: UserStationDao, userDao : UserDao, userHabilitationDao: UserHabilitationDao,
                                       piezometerNetworkLinkDao: PiezometerNetworkLinkDao,qualitometerNetworkLinkDao: QualitometerNetworkLinkDao,
                                       productionStationLinkDao: ProductionStationLinkDao, distributionStationLinkDao: DistributionStationLinkDao,
                                       logUtil: LogUtil, database: Database) {

  /**
   * In these modules, an admin holding a habilitation equal to the station type gets ALL, and
   * getStationAvailable skips the checks against the applicative user.
   */
  val modulesAccessAdmin = Seq("WEB", "QAPTYS", "PORTAIL", "IRYQUA")

  /**
   * Validates the login with UserStation.userLoginReads and returns the user's stored stations as
   * JSON.
   */
  def getStations(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate(UserStation.userLoginReads).fold(
      error => {
        logUtil.error(s"Error validate Json to get station for specific user :\n${JsError.toJson(error).toString()}")
        Json.obj("error" -> 400).toString()
      },
      validateLogin => Json.toJson(userStationDao.get(validateLogin)).toString()
    )
  }

  def updateStations(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate(UserStation.userStationsReads).fold(
      error => {
        logUtil.error(s"Error validate Json to get station for specific user :\n${JsError.toJson(error).toString()}")
        Json.obj("error" -> 400).toString()
      },
      validateLogin => {
        val login = validateLogin._1
        val stations = validateLogin._2
        // Adds the child stations of any production or distribution unit in the submitted list.
        // For example, a production unit whose links include a piezometer child adds a piezometer
        // UserStation in mode SINGLE.
        val associations = stations ++ getAssociatedStations(login, stations)
        val newObjs = associations.map(a => (a,s"${a.stationType}:${a.stationCode}"))
        // Removes duplicates by the "type:code" key and keeps the first object for each key. For
        // [piezo 12 with mode A, piezo 12 with SINGLE], only the mode A entry is kept. The find
        // always has a match because every key was built from newObjs.
        val uniqStations = associations.map(a => s"${a.stationType}:${a.stationCode}").distinct.map(a => newObjs.find(p => a == p._2).get._1)
        // All rows for the login are deleted before the insert, so the stored set becomes exactly
        // uniqStations, and an empty list clears it.
        userStationDao.delete(login)
        userStationDao.insert(uniqStations)
        // Both counts report the number of deduplicated rows that were inserted.
        Json.obj("insert" -> uniqStations.length, "update" -> uniqStations.length).toString()
      }
    )
  }

  /**
   * Maps link child type numbers to station types: 1 is piezometer, 2 is hydrometry, 3 is quality,
   * and any other number falls to pluviometry. Callers keep only types up to 4, so type 4 reaches
   * the default.
   */
  def getAssociatedStationType(t: Int): String = {
    t match {
      case 1 => UserStationConstant.TYPE_STATION_PIEZO
      case 2 => UserStationConstant.TYPE_STATION_HYDRO
      case 3 => UserStationConstant.TYPE_STATION_QUALITO
      case _ => UserStationConstant.TYPE_STATION_PLUVIO
    }
  }

  /**
   * Returns nothing unless the list holds a production or distribution station. Each such station
   * is matched to a unit of the login by id, and its links become child stations that have both a
   * type and an id, with a type of 4 or less, all in mode SINGLE.
   */
  def getAssociatedStations(login: String, stations: Seq[UserStation]): Seq[UserStation] = {
    import UserStationConstant._
    if(!stations.exists(s => s.stationType == TYPE_STATION_DISTRIBUTION || s.stationType == TYPE_STATION_PRODUCTION)) {
      Seq()
    } else {
      val productions = stations.filter(s => s.stationType == TYPE_STATION_PRODUCTION)
      val distributions = stations.filter(s => s.stationType == TYPE_STATION_DISTRIBUTION)
      // Units are loaded once per call and not once per submitted station.
      val allProductions = productionStationLinkDao.getAll(login)
      val allDistributions = distributionStationLinkDao.getAll(login)
      val productionsAssociations = productions.flatMap(p => {
        // The code is compared with the id's string form, so a code with leading zeros such as
        // "007" does not match id 7, and that station adds no children.
        allProductions.find(prod => prod.id.toString == p.stationCode) match {
          case Some(prod) =>
            // Production links are requested with an extra Some(true) argument; the distribution
            // lookup below passes none.
            productionStationLinkDao.getStationLink(prod.id, login, Some(true))
              .filter(a => a.childrenStationType.isDefined && a.childrenStationId.isDefined && a.childrenStationType.get <= 4)
              .map(a => UserStation(login, getAssociatedStationType(a.childrenStationType.get),
                a.childrenStationId.get, Some(SINGLE)))
          case None => Seq()
        }
      })
      val distributionAssociations = distributions.flatMap(p => {
        allDistributions.find(prod => prod.id.toString == p.stationCode) match {
          case Some(prod) =>
            distributionStationLinkDao.getStationLink(prod.id, login)
              .filter(a => a.childrenStationType.isDefined && a.childrenStationId.isDefined && a.childrenStationType.get <= 4)
              .map(a => UserStation(login, getAssociatedStationType(a.childrenStationType.get),
                a.childrenStationId.get, Some(SINGLE)))
          case None => Seq()
        }
      })
      productionsAssociations ++ distributionAssociations
    }
  }

  /**
   * Reads login, stationType and module for the message version of getUserStationAvailable.
   */
  val userAllowReads: Reads[(String, String, String)] = (
    (JsPath \ "login").read[String] and
      (JsPath \ "stationType").read[String] and
      (JsPath \ "module").read[String])
    .tupled

  /**
   * The login and module come from the message and hide the method's own module and user
   * parameters. The rights for eight station types are packed into StationRights; catchment is not
   * among them.
   */
  def getUserAllStationAvailable(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate(loginModuleReads).fold(
      error => {
        logUtil.error(s"Error validate Json to get station for specific user :\n${JsError.toJson(error).toString()}")
        Json.obj("error" -> 400).toString()
      },
      params => {
        val login = params._1
        val module = params._2
        // The user is looked up once and shared by the eight calls, but each call reloads the
        // habilitations.
        val user = userDao.get(login)
        val result = StationRights(
          getUserStationAvailable(login, UserStationConstant.TYPE_STATION_PIEZO, user, module),
          getUserStationAvailable(login, UserStationConstant.TYPE_STATION_PLUVIO, user, module),
          getUserStationAvailable(login, UserStationConstant.TYPE_STATION_QUALITO, user, module),
          getUserStationAvailable(login, UserStationConstant.TYPE_STATION_HYDRO, user, module),
          getUserStationAvailable(login, UserStationConstant.TYPE_STATION_PRODUCTION, user, module),
          getUserStationAvailable(login, UserStationConstant.TYPE_STATION_DISTRIBUTION, user, module),
          getUserStationAvailable(login, UserStationConstant.TYPE_STATION_INSTALLATION, user, module),
          getUserStationAvailable(login, UserStationConstant.TYPE_STATION_RESOURCE, user, module)
        )
        Json.toJson(result).toString()
      }
    )
  }

  /**
   * The admin case is tested first. It needs isAdmin to equal "1", the module to be in
   * modulesAccessAdmin, and a habilitation whose name equals the station type string itself.
   * Otherwise each known type passes its own habilitation and its *_ALL value to
   * getStationAvailable. A missing user or an unknown type gives FORBIDEN.
   */
  private def getUserStationAvailable(login: String, stationType: String, user : Option[User], module: String): Seq[String] = {
    import UserStationConstant._
    import HabilitationConstants._
    val habilitations = userHabilitationDao.getAll(login)
    user match {
      case Some(existUser) if existUser.isAdmin.isDefined && existUser.isAdmin.get == "1" && modulesAccessAdmin.contains(module)
        && habilitations.exists(_.habilitation == stationType) => {
        Seq(ALL)
      }
      case Some(_) if stationType == TYPE_STATION_PIEZO => {
        getStationAvailable(login, habilitations, PIEZO, PIEZO_ALL, stationType, module)
      }
      case Some(_) if stationType == TYPE_STATION_QUALITO => {
        getStationAvailable(login, habilitations, QUALITO, QUALITO_ALL, stationType, module)
      }
      case Some(_) if stationType == TYPE_STATION_HYDRO => {
        getStationAvailable(login, habilitations, HYDRO, HYDRO_ALL, stationType, module)
      }
      case Some(_) if stationType == TYPE_STATION_PLUVIO => {
        getStationAvailable(login, habilitations, PLUVIO, PLUVIO_ALL, stationType, module)
      }
      case Some(_) if stationType == TYPE_STATION_INSTALLATION => {
        getStationAvailable(login, habilitations, HabilitationConstants.INSTALLATION, INSTALLATION_ALL, stationType, module)
      }
      case Some(_) if stationType == TYPE_STATION_PRODUCTION => {
        getStationAvailable(login, habilitations, HabilitationConstants.PRODUCTION, PRODUCTION_ALL, stationType, module)
      }
      case Some(_) if stationType == TYPE_STATION_DISTRIBUTION => {
        getStationAvailable(login, habilitations, HabilitationConstants.DISTRIBUTION, DISTRIBUTION_ALL, stationType, module)
      }
      case Some(_) if stationType == TYPE_STATION_RESOURCE => {
        getStationAvailable(login, habilitations, HabilitationConstants.RESOURCE, RESOURCE_ALL, stationType, module)
      }
      case Some(_) if stationType == TYPE_STATION_CATCHMENT => {
        getStationAvailable(login, habilitations, CATCHMENT, CATCHMENT_ALL, stationType, module)
      }
      case _ => Seq(FORBIDEN)
    }
  }

  /**
   * The login is read from the "user" key, unlike the other Reads, which use "login".
   */
  def getUserStationRights(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate(userStationAllowReads).fold(
      error => {
        logUtil.error(s"Error validate Json to get station for specific user :\n${JsError.toJson(error).toString()}")
        Json.obj("error" -> 400).toString()
      },
      validate => {
        val login = validate._1
        val stationType = validate._2
        val module = validate._3
        val code = validate._4
        val user = userDao.get(login)

        // The query runs against the table for the station type and uses LIKE, so % or _ in the
        // code act as wildcards, and only the first row is used. Integer ids are turned into
        // Double so that every branch gives an Option[Double].
        val (idStation, stationTypeHab) = database.withTransaction { implicit c =>
          StationTypeUtil.StationType(stationType) match {
            case StationTypeUtil.PIEZOMETRY => {
              (SQL"select codepiezometre from piezometres where codebss like $code limit 1"
                .as(SqlParser.scalar[Int].singleOpt).map(a => a.toDouble), UserStationConstant.TYPE_STATION_PIEZO)
            }
            case StationTypeUtil.QUALITY => {
              (SQL"select codequalitometre from qualitometres where codebss like $code limit 1"
                .as(SqlParser.scalar[Double].singleOpt), UserStationConstant.TYPE_STATION_QUALITO)
            }
            case StationTypeUtil.HYDROMETRY => {
              (SQL"select codestation from stations_hydro where codehydro like $code limit 1"
                .as(SqlParser.scalar[Double].singleOpt), UserStationConstant.TYPE_STATION_HYDRO)
            }
            case StationTypeUtil.PLUVIOMETRY => {
              (SQL"select codepluviometre from pluviometres where identifiant like $code limit 1"
                .as(SqlParser.scalar[Int].singleOpt).map(a => a.toDouble), UserStationConstant.TYPE_STATION_PLUVIO)
            }
            case StationTypeUtil.INSTALLATION => {
              (SQL"select codeinstallation from aep_installations where identifiant like $code limit 1"
                .as(SqlParser.scalar[Int].singleOpt).map(a => a.toDouble), UserStationConstant.TYPE_STATION_INSTALLATION)
            }
            case StationTypeUtil.PRODUCTION => {
              (SQL"select codeinstallation from aep_unites_prod where identifiant like $code limit 1"
                .as(SqlParser.scalar[Int].singleOpt).map(a => a.toDouble), UserStationConstant.TYPE_STATION_PRODUCTION)
            }
            case StationTypeUtil.DISTRIBUTION => {
              (SQL"select codeinstallation from aep_udi where identifiant like $code limit 1"
                .as(SqlParser.scalar[Int].singleOpt).map(a => a.toDouble), UserStationConstant.TYPE_STATION_DISTRIBUTION)
            }
            case StationTypeUtil.RESOURCE => {
              (SQL"select id from ressources where code like $code limit 1"
                .as(SqlParser.scalar[Int].singleOpt).map(a => a.toDouble), UserStationConstant.TYPE_STATION_RESOURCE)
            }
            // For an unknown type the id is -100, which makes "exists" false. The empty
            // habilitation type matches none of the per-type cases in getUserStationAvailable.
            case _ => {
              (Some(-100), "")
            }
          }
        }
        val allowStations: Seq[String] = getUserStationAvailable(login, stationTypeHab, user, module)
        // The result of CommonReadUtil.getAllowedStations is only compared with the FORBIDEN and
        // ALL markers; any other value leads to the id check.
        val allowStation = CommonReadUtil.getAllowedStations(allowStations)

        val hasRights = allowStation match {
          case StationTypeConstants.FORBIDEN => false
          case StationTypeConstants.ALL => true
          case _ => {
            if(idStation.isDefined){
              val allowStationsIds = allowStations.map(_.toDouble)
              allowStationsIds.contains(idStation.get)
            }
            else{
              // When the code matched no row, the answer is true and "exists" is false.
              true
            }
          }
        }

        Json.obj(
          "hasRights" -> hasRights,
          "exists" -> (idStation.getOrElse(-100) != -100)
        ).toString()
      }
    )
  }

  val userStationAllowReads: Reads[(String, String, String, String)] = (
    (JsPath \ "user").read[String] and
      (JsPath \ "stationType").read[String] and
      (JsPath \ "module").read[String] and
      (JsPath \ "code").read[String])
    .tupled

  val loginModuleReads: Reads[(String, String)] = (
    (JsPath \ "login").read[String] and
      (JsPath \ "module").read[String]).tupled

  /**
   * The message version for a single station type; it shares its name with the private method and
   * differs only in its parameters.
   */
  def getUserStationAvailable(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate(userAllowReads).fold(
      error => {
        logUtil.error(s"Error validate Json to get station for specific user :\n${JsError.toJson(error).toString()}")
        Json.obj("error" -> 400).toString()
      },
      validate => {
        val login = validate._1
        val stationType = validate._2
        val module = validate._3
        val user = userDao.get(login)
        val result = getUserStationAvailable(login, stationType, user, module)
        Json.toJson(result).toString()
      }
    )
  }

  /**
   * Combines the caller's access with the applicative user's. With both holding ALL the result is
   * ALL; with only one holding it, the result is the other side's list. Otherwise the result is
   * the intersection: user stations ["1","2","3"] and applicative stations ["2","5"] give ["2"].
   */
  def getAuthorizedStations(applicativeUser: User, stationType: String, userStations: Seq[String],
                            habilitationsAllApplicative: Seq[UserHabilitation], allValue: String,
                            userHasAll: Boolean): Seq[String] = {
    import UserStationConstant._
    // Only the applicative user's directly stored stations of this type count here, not their
    // contributor or network stations.
    val applicativeStationsAuthorized = userStationDao.get(applicativeUser.login, stationType).map(s => s.stationCode)
    val applicativeHasAll = habilitationsAllApplicative.exists(h => h.habilitation == allValue)

    (userHasAll, applicativeHasAll) match{
      case (true, true) => Seq(ALL)
      case (true, false) => applicativeStationsAuthorized
      case (false, true) => userStations
      case (false, false) => applicativeStationsAuthorized.intersect(userStations)
    }
  }

  def getStationAvailable(login: String, habilitations : Seq[UserHabilitation],
                          typeHabilitation : String, allValue : String, stationType : String, module: String): Seq[String] = {
    import UserStationConstant._
    val user = userDao.get(login)
    // A login with no user record is treated as not applicative.
    val userIsApplicative: Boolean = user match {
      case Some(x) => x.isApplicative.getOrElse(false)
      case None => false
    }

    val applicativeUserModuleAccess = userDao.getApplicativeUserModuleIfAccess(login, module)
    // When no applicative user has access to the module, this list stays empty, so every check
    // against it fails.
    val habilitationsAllApplicative = if(applicativeUserModuleAccess.isDefined) userHabilitationDao.getAll(applicativeUserModuleAccess.get.login) else Seq()

    // A null module, or a module in modulesAccessAdmin, skips the applicative checks.
    val needCheckApplicative: Boolean = module != null && !modulesAccessAdmin.contains(module)

    // A user who is not applicative, in a module that needs the check, must hold the habilitation
    // both personally and through the applicative user. Without an applicative user this is false,
    // and the result is FORBIDEN.
    val moduleIsAuthorized: Boolean =
      if(!userIsApplicative && needCheckApplicative){
        habilitations.exists(_.habilitation == typeHabilitation) &&
          habilitationsAllApplicative.exists(_.habilitation == typeHabilitation)
      }
      else habilitations.exists(_.habilitation == typeHabilitation)

    if(moduleIsAuthorized){
      // Merges the directly assigned, contributor, authorized-contributor and network stations of
      // this type. Numeric ids become strings so that duplicates across sources are removed.
      val userStations: Seq[String] = (userStationDao.get(login, stationType).map (s => s.stationCode) ++
        userStationDao.getContributorStations(login, stationType).map(station => station.toString) ++
        userStationDao.getStationAuthorizeContributor(login, stationType).map(station => station.toString) ++
        userStationDao.getStationAuthorizeNetwork(login, stationType).map(station => station.toString)).distinct

      if(habilitations.find(p => p.habilitation == allValue).isDefined){
        if(needCheckApplicative) {
          // A login containing "widget" in any letter case, such as "MapWidget", gets ALL even
          // when the applicative user lacks the ALL habilitation.
          if(habilitationsAllApplicative.exists(_.habilitation == allValue) || login.toLowerCase.contains("widget"))
            Seq(ALL)
          else
          {
            if(applicativeUserModuleAccess.isDefined){
              // In this branch the applicative user is always defined, so the user.get fallback is
              // never evaluated.
              getAuthorizedStations(applicativeUserModuleAccess.getOrElse(user.get), stationType, userStations, habilitationsAllApplicative, allValue, true)
            }
            else{
              Seq(FORBIDEN)
            }
          }
        }
        else{
          Seq(ALL)
        }
      }
      else
      {
        if(needCheckApplicative){
          // The widget path without an applicative user is reached only when the login is itself
          // applicative. The fallback then passes the user themselves, whose stored stations are
          // intersected with userStations.
          if(applicativeUserModuleAccess.isDefined || login.toLowerCase.contains("widget")){
            getAuthorizedStations(applicativeUserModuleAccess.getOrElse(user.get), stationType, userStations, habilitationsAllApplicative, allValue, false)
          }
          else {
            Seq(FORBIDEN)
          }
        } else {
          userStations
        }
      }
    } else {
      Seq(FORBIDEN)
    }
  }

  /**
   * Splits the habilitation name on underscores; for example, "a_b_c" gives Seq("a", "b", "c").
   */
  def getSplitHabilitation(value: UserHabilitation): Seq[String] = value.habilitation.split("_")

  /**
   * The code is parsed and printed again, so "007" is stored as "7"; a code that is not an integer
   * throws NumberFormatException.
   */
  def createUserStation(login: String, stationType: String, stationCode: String, selectedMode: String) = {
    UserStation(login, stationType, stationCode.toInt.toString, Some(selectedMode))
  }

  /**
   * Keeps links that have a child id and no error. Types other than 1 and 3 come back as null from
   * getUserStationByLinkedStation, so the result may contain nulls.
   */
  def getUserStation(login: String, selectedMode: String, stationLinks: Seq[LinkStation]): Seq[UserStation] = {
    stationLinks.filter(o => o.childrenStationId.isDefined && o.error.isEmpty)
      .map(station => getUserStationByLinkedStation(login, selectedMode, station))
  }

  /**
   * Only child type 1 (piezometer) and type 3 (quality) produce a UserStation; any other type, or
   * a missing type, returns null.
   */
  def getUserStationByLinkedStation(login: String, selectedMode: String, linkStation: LinkStation): UserStation = {
    linkStation.childrenStationType match {
      case Some(typeStation) => {
        typeStation match {
          case 1 => {
            createUserStation(login, UserStationConstant.TYPE_STATION_PIEZO, linkStation.childrenStationId.get, selectedMode)
          }
          case 3 => {
            createUserStation(login, UserStationConstant.TYPE_STATION_QUALITO, linkStation.childrenStationId.get, selectedMode)
          }
          case _ => null
        }
      }
      case _ => null
    }
  }
}
