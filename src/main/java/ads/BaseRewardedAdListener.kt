/*
 * Does the same job as the interstitial listener for rewarded ads, and tags the click, expose,
 * close and done events with placementId under "ext". Each object holds a clicked flag and a
 * random requestId, so a click is recorded once and blocks the paid-network report on hide. On
 * hide, it asks AdManager for the next rewarded video for the same placement before telling the
 * listener the ad closed. Completion does nothing; the reward is handled in onUserRewarded, which
 * can be overridden along with onAdLoaded.
 */
package ads

import android.app.Activity
import ad.tracking.AdTracker
import app.analytics.AnalyticsManager
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.ixrenix.manager.listener.RewardVideoListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.UUID

internal open class BaseRewardedAdListener(
    private val activity: Activity,
    private val placementId: Int,
    private val listener: RewardVideoListener?
) : MaxRewardedAdListener {
    /**
     * As with the interstitial listener, this flag is never cleared for the life of the object.
     */
    private var clicked = false
    private val requestId: String = UUID.randomUUID().toString()

    final override fun onAdClicked(ad: MaxAd?) {
        listener?.onRewardedVideoAdPlayClicked()
        AnalyticsManager.EventLogger.logAdEvent(
            "ad_reward_click",
            mutableMapOf(
                "ext" to placementId.toString(),
                "ad_unitId" to ad?.adUnitId.toString()
            ),
            ad
        )
        if (ad != null) {
            if (!clicked) {
                AdTracker.TrackerAccess.getInstance().recordClick(requestId, ad)
            }
            clicked = true
        }
    }

    final override fun onAdDisplayFailed(ad: MaxAd?, e: MaxError?) {
        listener?.onRewardedVideoAdPlayFailed()
    }

    /**
     * The listener is not told about display here; it hears about the start through
     * onRewardedVideoStarted instead.
     */
    final override fun onAdDisplayed(ad: MaxAd?) {
        AnalyticsManager.EventLogger
            .logAdEvent(
                "ad_reward_expose",
                mutableMapOf(
                    "ext" to placementId.toString(),
                    "ad_unitId" to ad?.adUnitId.toString()
                ),
                ad
            )
        AdManager.trackAdRevenue(ad)

        if (ad != null) {
            CoroutineScope(Dispatchers.IO).launch {
                recordRewardedShow(ad)
            }
        }
    }

    final override fun onAdHidden(ad: MaxAd?) {
        // This runs before onRewardedVideoAdClosed, so the next request has already been made when
        // the listener hears about the close.
        AdManager.showRewardVideo(
            activity,
            placementId
        )
        listener?.onRewardedVideoAdClosed()
        if (!clicked) {
            AdTracker.TrackerAccess.getInstance().reportPaidNetwork(ad)
        }
        AnalyticsManager.EventLogger.logAdEvent(
            "ad_reward_close",
            mutableMapOf(
                "ext" to placementId.toString()
            ),
            ad
        )
    }

    final override fun onAdLoadFailed(adUnitId: String?, e: MaxError?) {
        listener?.onRewardedVideoAdFailed()
        AnalyticsManager.EventLogger.logEventNoAd(
            "ad_reward_fail",
            mutableMapOf(
                "msg" to e?.message.toString(),
                "code" to e?.code.toString()
            )
        )
    }

    override fun onAdLoaded(ad: MaxAd?) {
        listener?.onRewardedVideoAdLoaded()
        AnalyticsManager.EventLogger
            .logAdEvent(
                "ad_reward_fill",
                mutableMapOf(
                    "ad_unitId" to ad?.adUnitId.toString()
                ),
                ad
            )
    }

    final override fun onRewardedVideoStarted(ad: MaxAd?) {
        listener?.onRewardedVideoAdPlayStart()
    }

    /**
     * Completion is deliberately a no-op; granting the reward happens only in onUserRewarded.
     */
    final override fun onRewardedVideoCompleted(ad: MaxAd?) {
    }

    /**
     * This can be overridden so subclasses can change reward handling. It notifies the listener
     * first and then logs ad_reward_done with the placement.
     */
    override fun onUserRewarded(ad: MaxAd?, reward: MaxReward?) {
        listener?.onReward()
        AnalyticsManager.EventLogger
            .logAdEvent(
                "ad_reward_done",
                mutableMapOf(
                    "ext" to placementId.toString()
                ),
                ad
            )
    }
}
