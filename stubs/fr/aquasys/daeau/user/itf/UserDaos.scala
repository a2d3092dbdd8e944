// Stand-in for the platform's outside library (fr.aquasys.daeau.user), which cannot be had here:
// the user DAOs, bound to their Anorm classes on PostgreSQL.
package fr.aquasys.daeau.user.itf

import com.google.inject.ImplementedBy
import fr.aquasys.daeau.user.dao._
import fr.aquasys.daeau.user.domain.UserFilterWithLinks
import fr.aquasys.daeau.user.model._
import fr.aquasys.daeau.user.model.chat.input.UserMessageInput
import fr.aquasys.daeau.user.model.chat.{UserMessage, UserMessageDest}
import fr.aquasys.daeau.user.model.input.{FilterParameter, StatisticInput, UserFilterInput}
import play.api.libs.json.{JsObject, JsValue}

@ImplementedBy(classOf[AnormUserDao])
trait UserDao {
  def get(login: String): Option[User]
  def getAll: Seq[User]
  def getAllApplicative(): Seq[User]
  def create(user: User): Int
  /** Writes the profile as given; contact, account and password columns keep their stored value where the user has None. */
  def update(user: User): Int
  /** Deletes the user with its habilitations and stations. */
  def delete(login: String): Int
  /**
    * The applicative user (applicatif = true) of the module (its login is the module, or it holds the module as a
    * habilitation) that login may use (login holds the applicative login as a habilitation).
    */
  def getApplicativeUserModuleIfAccess(login: String, module: String): Option[User]
}

@ImplementedBy(classOf[AnormUserStatisticDao])
trait UserStatisticDao {
  def get(login: String): Seq[UserStatistic]
  def getAll: Seq[UserStatistic]
  def getLastConnection(login: String): Option[UserStatistic]
  def getListOfStatistics(login: String, eventType: String): Seq[UserStatistic]
  /** The date of the latest CGU event, as ISO-8601 text. */
  def getCGUDate(login: String): Option[String]
  def create(input: StatisticInput): Int
}

@ImplementedBy(classOf[AnormUserBookmarkDao])
trait UserBookmarkDao {
  def getAllByLogin(login: String): Seq[UserBookmark]
  def get(bookmark: UserBookmark): Option[UserBookmark]
  def insert(bookmark: UserBookmark): Int
  def delete(bookmark: UserBookmark): Int
}

@ImplementedBy(classOf[AnormUserFilterDao])
trait UserFilterDao {
  /** The logins granted the filter. */
  def getAllUsersOfFilter(module: String, code: String): Seq[String]
  /** The filters that login owns or is granted. */
  def getAll(login: String): List[UserFilterWithLinks]
  /** The filter, or one with no selection when there is none. */
  def get(module: String, code: String): UserFilterWithLinks
  /** Runs the SELECT with the parameters bound: per row, its first column and the whole row. */
  def execute(request: String, params: Seq[FilterParameter]): Seq[(JsValue, JsObject)]
  /** Runs the SELECT as it is: the rows. */
  def getList(request: String): Seq[JsObject]
  /** (new code, inserted rows) */
  def insert(filter: UserFilterInput): (Int, Int)
  def update(filter: UserFilterInput): Int
  def delete(module: String, code: String): Int
}

@ImplementedBy(classOf[AnormUserHabilitationDao])
trait UserHabilitationDao {
  def getAll(login: String): Seq[UserHabilitation]
  def insert(habilitations: Seq[UserHabilitation]): Int
  /** Replaces all the habilitations of login. */
  def updateHabilitations(login: String, habilitations: Seq[String]): Int
}

@ImplementedBy(classOf[AnormUserStationDao])
trait UserStationDao {
  def get(login: String): Seq[UserStation]
  def get(login: String, stationType: String): Seq[UserStation]
  def insert(stations: Seq[UserStation]): Int
  def delete(login: String): Int
  /** Codes of the stations of that type whose contributor is the user's contributor. */
  def getContributorStations(login: String, stationType: String): Seq[String]
  /** Codes of the stations of that type whose contributor the user is granted. */
  def getStationAuthorizeContributor(login: String, stationType: String): Seq[String]
  /** Codes of the stations of that type in the networks the user is granted. */
  def getStationAuthorizeNetwork(login: String, stationType: String): Seq[String]
}

@ImplementedBy(classOf[AnormUserMessageDao])
trait UserMessageDao {
  def get(id: Int): Option[UserMessage]
  def getByLogin(login: String): Seq[UserMessage]
  /** The latest message of each thread. */
  def getLastMessages(): Seq[UserMessage]
  def getByCms(idCms: Int): Seq[UserMessage]
  /** The new id; login is the writer. */
  def insert(input: UserMessageInput, login: String): Option[Int]
  def update(message: UserMessage, login: String): Int
  def delete(id: Int): Int
  def deleteByLogin(login: String): Int
  def deleteByCms(idCms: Int): Int
}

@ImplementedBy(classOf[AnormUserMessageDestDao])
trait UserMessageDestDao {
  def get(login: String, dest: String): Seq[UserMessageDest]
  def getById(id: Int): Option[UserMessageDest]
  def getByLogin(login: String): Seq[UserMessageDest]
  def getByDest(dest: String): Seq[UserMessageDest]
  /** The new id. */
  def insert(message: UserMessageDest): Option[Int]
  def update(id: Long, message: UserMessageDest): Int
  /** Deletes the rows with its login, dest and message (and its id when it has one). */
  def delete(message: UserMessageDest): Int
  def deleteConv(login: String, dest: String): Int
  def deleteById(id: Int): Int
  def deleteByLogin(login: String): Int
  def deleteByDest(dest: String): Int
}
