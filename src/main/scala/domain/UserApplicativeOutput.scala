/*
 * Builds an outward-facing copy of a User that adds two values User does not supply, last
 * connection time and picture name, and serializes it to JSON. Three overloaded factories copy the
 * same User fields in declaration order. They differ only in how many of those two extra values
 * the caller passes, and any value not passed stays None.
 */
package domain

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import fr.aquasys.daeau.user.model.User
import org.joda.time.DateTime
import play.api.libs.json.Writes
import fr.aquasys.utils.DateTimeFormatUtil.{datetimeFormat, datetimeFormatOpt}

/**
 * Every field past contactCode defaults to None, but the factories pass all fields positionally,
 * so changing the field order here silently misassigns same-typed values such as the many
 * Option[String] filters.
 */
case class UserApplicativeOutput(
  login: String, isAdmin: Option[String], contributorCode: Option[Double], metadata: Option[String],
  piezoFilter: Option[String], qualitoFilter: Option[String], pluvioFilter: Option[String],
  hydroFilter: Option[String], contactCode: Option[Double], labo: Option[String] = None,
  startDate: Option[DateTime] = None, endDate: Option[DateTime] = None, updateDate: Option[DateTime] = None,
  loginMaj: Option[String] = None, resetPassword: Option[String] = None, consultant: Option[String] = None,
  connexionAttempts: Option[Int] = None, lastConnexion: Option[DateTime] = None,
  pictureName: Option[String] = None, isApplicative: Option[Boolean] = None, token: Option[String] = None
)

object UserApplicativeOutput {
  /**
   * Format derived from field names, exposed only as Writes; DateTime fields rely on the imported
   * datetimeFormat implicits being in scope.
   */
  implicit val userApplicativeOutputWrites: Writes[UserApplicativeOutput] = Jsonx.formatCaseClass[UserApplicativeOutput]

  /**
   * Leaves lastConnexion and pictureName as None.
   */
  def toUserApplicativeOutput(user: User): UserApplicativeOutput =
    UserApplicativeOutput(user.login, user.isAdmin, user.contributorCode, user.metadata, user.piezoFilter, user.qualitoFilter,
      user.pluvioFilter, user.hydroFilter, user.contactCode, user.labo, user.startDate, user.endDate, user.updateDate,
      user.loginMaj, user.resetPassword, user.consultant, user.connexionAttempts, None, None,
      user.isApplicative, user.token)

  /**
   * Same copy as above, but fills lastConnexion from the caller.
   */
  def toUserApplicativeOutput(user: User, lastConnexion: Option[DateTime]): UserApplicativeOutput =
    UserApplicativeOutput(user.login, user.isAdmin, user.contributorCode, user.metadata, user.piezoFilter, user.qualitoFilter,
      user.pluvioFilter, user.hydroFilter, user.contactCode, user.labo, user.startDate, user.endDate, user.updateDate,
      user.loginMaj, user.resetPassword, user.consultant, user.connexionAttempts, lastConnexion, None,
      user.isApplicative, user.token)

  /**
   * lastConnexion and pictureName sit next to each other with different types, so passing them
   * swapped fails to compile rather than mixing them up.
   */
  def toUserApplicativeOutput(user: User, lastConnexion: Option[DateTime], pictureName: Option[String]): UserApplicativeOutput =
    UserApplicativeOutput(user.login, user.isAdmin, user.contributorCode, user.metadata, user.piezoFilter, user.qualitoFilter,
      user.pluvioFilter, user.hydroFilter, user.contactCode, user.labo, user.startDate, user.endDate, user.updateDate,
      user.loginMaj, user.resetPassword, user.consultant, user.connexionAttempts, lastConnexion, pictureName,
      user.isApplicative, user.token)
}
