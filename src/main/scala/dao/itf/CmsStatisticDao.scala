/*
 * Declares lookup by login, full listing and creation of CmsStatistic records; Guice binds it to
 * AnormCmsStatisticDao.
 */
package dao.itf

import com.google.inject.ImplementedBy
import dao.AnormCmsStatisticDao
import fr.aquasys.daeau.user.model.input.StatisticInput
import model.CmsStatistic

@ImplementedBy(classOf[AnormCmsStatisticDao])
trait CmsStatisticDao {

  def get(login: String): Seq[CmsStatistic]
  def getAll(): Seq[CmsStatistic]
  def create(statisticInput: StatisticInput): (Int, Int)

}
