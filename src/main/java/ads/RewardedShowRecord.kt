/*
 * Records one rewarded show in AdTracker and then counts an impression in analytics.
 */
package ads

import ad.tracking.AdTracker
import app.analytics.AnalyticsManager
import com.applovin.mediation.MaxAd

suspend fun recordRewardedShow(ad:MaxAd){
    AdTracker.TrackerAccess.getInstance().recordShow(ad)
    AnalyticsManager.EventLogger.instance.trackAdImpressionCount()
}
