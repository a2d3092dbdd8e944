/*
 * Declares storage for action statistics, bound by Guice to AnormActionStatisticDao; create,
 * update and delete each return a pair of Ints.
 */
package dao.itf

import com.google.inject.ImplementedBy
import dao.AnormActionStatisticDao
import domain.input.ActionStatisticInput
import model.ActionStatistic

@ImplementedBy(classOf[AnormActionStatisticDao])
trait ActionStatisticDao {

  def get(login: String): Seq[ActionStatistic]
  def getAll(): Seq[ActionStatistic]
  def create(statisticInput: ActionStatisticInput): (Int, Int)
  def update(statisticInput: ActionStatistic): (Int, Int)
  def delete(statisticInput: ActionStatistic): (Int, Int)

}
