/*
 * Builds an output view of a User by copying the user's fields and adding a last-connection time
 * and a picture name. Three overloaded factories fill those two extra fields with nothing, with a
 * given connection time, or with both. The implicit Writes turns the result into JSON.
 */
package domain

import ai.x.play.json.Encoders._
import ai.x.play.json.Jsonx
import fr.aquasys.daeau.user.model.User
import fr.aquasys.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.json.Writes

/**
 * Field order matters because the factories pass arguments by position. Many neighbouring fields
 * share a type such as Option[String], so reordering or inserting a field here can still compile
 * but move values under the wrong JSON keys.
 */
case class UserOutput (
                        login : String,
                        isAdmin : Option[String],
                        contributorCode : Option[Double],
                        metadata : Option[String],
                        piezoFilter : Option[String],
                        qualitoFilter : Option[String],
                        pluvioFilter : Option[String],
                        hydroFilter : Option[String],
                        contactCode : Option[Double],
                        labo : Option[String] = None,
                        startDate : Option[DateTime] = None,
                        endDate : Option[DateTime] = None,
                        updateDate : Option[DateTime] = None,
                        loginMaj : Option[String] = None,
                        resetPassword : Option[String] = None,
                        consultant : Option[String] = None,
                        connexionAttempts : Option[Int] = None,
                        lastConnexion : Option[DateTime] = None,
                        pictureName : Option[String] = None,
                        isApplicative : Option[Boolean] = None,
                        townCode: Option[String] = None
                      )

object UserOutput {

  /**
   * Both lastConnexion and pictureName stay None.
   */
  def toUserOutput(user: User): UserOutput = {
    new UserOutput(
      user.login, user.isAdmin, user.contributorCode, user.metadata,
      user.piezoFilter, user.qualitoFilter, user.pluvioFilter, user.hydroFilter,
      user.contactCode, user.labo, user.startDate, user.endDate,
      user.updateDate, user.loginMaj, user.resetPassword, user.consultant,
      user.connexionAttempts, None, None, user.isApplicative, user.townCode)
  }

  /**
   * The connection time comes from the caller, not from the user, and pictureName stays None.
   */
  def toUserOutput(user: User, lastConnexion : Option[DateTime]): UserOutput = {
    new UserOutput(
      user.login, user.isAdmin, user.contributorCode, user.metadata,
      user.piezoFilter, user.qualitoFilter, user.pluvioFilter, user.hydroFilter,
      user.contactCode, user.labo, user.startDate, user.endDate,
      user.updateDate, user.loginMaj, user.resetPassword, user.consultant,
      user.connexionAttempts, lastConnexion, None, user.isApplicative, user.townCode)
  }

  /**
   * The other two overloads give the same result as calling this one with None for their missing
   * arguments.
   */
  def toUserOutput(user: User, lastConnexion : Option[DateTime], pictureName : Option[String]): UserOutput = {
    new UserOutput(
      user.login, user.isAdmin, user.contributorCode, user.metadata,
      user.piezoFilter, user.qualitoFilter, user.pluvioFilter, user.hydroFilter,
      user.contactCode, user.labo, user.startDate, user.endDate,
      user.updateDate, user.loginMaj, user.resetPassword, user.consultant,
      user.connexionAttempts, lastConnexion, pictureName, user.isApplicative, user.townCode)
  }

  /**
   * Jsonx derives a full Format. Typing it as Writes means this implicit only serialises
   * UserOutput and gives callers no Reads.
   */
  implicit val userOutputWrites: Writes[UserOutput] = Jsonx.formatCaseClass[UserOutput]
}
