/*
 * Declares the storage operations for usage statistics: lookup by login, a full listing, and
 * creation from a StatisticInput.
 */
package dao.itf

import com.google.inject.ImplementedBy
import dao.AnormUsageStatisticDao
import fr.aquasys.daeau.user.model.input.StatisticInput
import model.UsageStatistic

/**
 * Without an explicit binding, Guice supplies AnormUsageStatisticDao here.
 */
@ImplementedBy(classOf[AnormUsageStatisticDao])
trait UsageStatisticDao {

  /**
   * Returns a Seq rather than a single record, so one login can yield several statistics or none.
   */
  def get(login: String): Seq[UsageStatistic]
  def getAll(): Seq[UsageStatistic]
  def create(userStatisticInput: StatisticInput): (Int, Int)

}
