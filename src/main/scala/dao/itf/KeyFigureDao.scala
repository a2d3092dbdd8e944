/*
 * Declares a total count and per-type counts, implemented by AnormKeyFigureDao.
 */
package dao.itf

import com.google.inject.ImplementedBy
import dao.AnormKeyFigureDao
import model.CompteurTyp

@ImplementedBy(classOf[AnormKeyFigureDao])
trait KeyFigureDao {
  def getCount() : Int
  def getCountByTyp() : Seq[CompteurTyp]
}
