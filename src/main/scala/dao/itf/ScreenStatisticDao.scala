/*
 * Declares screen statistic storage, bound by Guice to AnormScreenStatisticDao: reads per login or
 * for all logins, plus create, update and delete returning Int pairs.
 */
package dao.itf

import com.google.inject.ImplementedBy
import dao.AnormScreenStatisticDao
import domain.input.ScreenStatisticInput
import model.ScreenStatistic

@ImplementedBy(classOf[AnormScreenStatisticDao])
trait ScreenStatisticDao {

  def get(login: String): Seq[ScreenStatistic]
  def getAll(): Seq[ScreenStatistic]
  /**
   * Yields at most one record for the given login and screen code, or None when there is none.
   */
  def getLast(login: String, screenCode: String): Option[ScreenStatistic]
  def create(statisticInput: ScreenStatisticInput): (Int, Int)
  def update(statisticInput: ScreenStatistic): (Int, Int)
  def delete(statisticInput: ScreenStatistic): (Int, Int)

}
