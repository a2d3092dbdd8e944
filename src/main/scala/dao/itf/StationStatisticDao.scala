/*
 * Declares lookup by login, full listing and creation of StationStatistic records, defaulting to
 * AnormStationStatisticDao through Guice.
 */
package dao.itf

import com.google.inject.ImplementedBy
import dao.AnormStationStatisticDao
import fr.aquasys.daeau.user.model.input.StatisticInput
import model.StationStatistic

@ImplementedBy(classOf[AnormStationStatisticDao])
trait StationStatisticDao {

  def get(login: String): Seq[StationStatistic]
  def getAll(): Seq[StationStatistic]
  def create(statisticInput: StatisticInput): (Int, Int)

}
