// Stand-in for the platform's outside library (fr.aquasys.utils), which cannot be had here.
package fr.aquasys.utils

import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

object UserUtil {
  /** PBKDF2-HMAC-SHA256 of password with salt (10000 rounds, 256 bits), as lowercase hex. */
  def hashPassword(password: String, salt: Array[Byte]): String =
    SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
      .generateSecret(new PBEKeySpec(password.toCharArray, salt, 10000, 256)).getEncoded.map("%02x".format(_)).mkString
}
