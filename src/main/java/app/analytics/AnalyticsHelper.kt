/*
 * Judges install recency and version change from locally stored values, and forwards stored
 * behavior-event upload to the analytics manager.
 */
package app.analytics

import app.model.EventCategory
import app.reward.RewardManager
import app.util.DeviceInfo

object AnalyticsHelper {
    @JvmStatic
    fun isNewInstall(): Boolean {
        try {
            val installTime = LocalDataStore.getInstallTime(LocalDataStore.localData)
            // Whole hours are truncated, so 23.9 hours gives 23 and counts as new; an exception
            // returns true.
            return ((System.currentTimeMillis() - installTime) / (1000 * 60 * 60)) < 24L
        } catch (e: Exception) {

        }
        return true
    }

    fun isVersionChanged(): Boolean {
        return LocalDataStore.initAppRawVersion(LocalDataStore.localData, null) != DeviceInfo.getVersionCode(RewardManager.instance.appContext)
    }

    // Uploads the behavior events still stored locally.
    fun report() {
        AnalyticsManager.instance.uploadStoredEvents(EventCategory.BEHAVIOR)
    }
}
