package util

import java.io.File

object FolderUtil {
  /**
    * @return the files of dir whose names end with one of the extensions; None when there are none
    */
  def getAllListOfFilesWithExtensions(dir: File, extensions: Seq[String]): Option[Seq[File]] =
    Option(dir.listFiles).map(_.toSeq.filter(f => f.isFile && extensions.exists(f.getName.endsWith))).filter(_.nonEmpty)
}
