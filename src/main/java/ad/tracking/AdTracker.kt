package ad.tracking

import androidx.room.Room
import app.analytics.AdTimeStore
import app.analytics.countAdClick
import app.analytics.localData
import app.analytics.resetAdClickSum
import app.reward.RewardManager
import com.applovin.mediation.MaxAd
import com.ixrenix.manager.arch.sql.SdkDatabase
import java.util.UUID

/**
 * Owns the SDK database and keeps the ad counts AdDisplayPolicy reads: the stored shows, and the
 * click streak in the local store. Database calls block, so callers make them on IO threads; the
 * click calls come from ad callbacks on the main thread and touch only the local store.
 */
class AdTracker private constructor() {
    private val db = Room.databaseBuilder(RewardManager.instance.appContext, SdkDatabase::class.java, "ts_sdk.db").build()
    val eventDao: EventRecordDao = db.getEventDao()
    val recordDao: AdRecordDao = db.getRecordDao()

    // One show, stamped with AdTimeStore's clock like the policy's windows.
    fun recordShow(ad: MaxAd) {
        recordDao.insert(
            AdRecord(UUID.randomUUID().toString(), ad.format?.label, ad.networkName, 1, SHOW, AdTimeStore.getInstance().getNowTime())
        )
    }

    // Shows with start <= time <= end.
    fun countRecordsBetween(start: Long, end: Long): Int = recordDao.queryByTimeRange(start, end).size

    fun countAllRecords(): Int = recordDao.queryByType(SHOW).size

    fun countShownAds(): Int = countAllRecords()

    // A clicked ad adds one to today's click streak. The listener calls this once per ad shown.
    fun recordClick(requestId: String, ad: MaxAd) {
        localData.countAdClick(true)
    }

    // An ad closed without a click ends the streak.
    fun reportPaidNetwork(ad: MaxAd?) {
        localData.resetAdClickSum()
    }

    object TrackerHolder {
        val instance = AdTracker()
    }

    object TrackerAccess {
        fun getInstance() = TrackerHolder.instance
    }

    companion object {
        private const val SHOW = 4

        val instance: AdTracker
            get() = TrackerHolder.instance
    }
}

// AnalyticsManager imports the accessor at top level.
typealias TrackerAccess = AdTracker.TrackerAccess
