/*
 * Declares lookup by login, full listing and creation of CartoStatistic records, with
 * AnormCartoStatisticDao as Guice's default binding.
 */
package dao.itf

import com.google.inject.ImplementedBy
import dao.AnormCartoStatisticDao
import fr.aquasys.daeau.user.model.input.StatisticInput
import model.CartoStatistic

@ImplementedBy(classOf[AnormCartoStatisticDao])
trait CartoStatisticDao {

  def get(login: String): Seq[CartoStatistic]
  def getAll(): Seq[CartoStatistic]
  def create(userStatisticInput: StatisticInput): (Int, Int)

}
