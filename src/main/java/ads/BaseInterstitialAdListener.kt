/*
 * Passes AppLovin MAX interstitial callbacks on to the optional InterstitialListener, to analytics
 * events and to AdTracker. Each listener object holds a clicked flag and a random requestId. The
 * first click is recorded under that requestId, and the flag later suppresses the paid-network
 * report when the ad is hidden. On display, the listener tracks revenue and records the show in
 * the background. On hide, it asks AdManager for the next interstitial. Only onAdLoaded can be
 * overridden.
 */
package ads

import android.app.Activity
import ad.tracking.AdTracker
import app.analytics.AnalyticsManager
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.ixrenix.manager.listener.InterstitialListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.UUID

internal open class BaseInterstitialAdListener(
    private val activity: Activity,
    private val listener: InterstitialListener?
) : MaxAdListener {
    /**
     * The clicked flag is never reset. A listener that handles several ads records at most one
     * click, and it skips the paid-network report on every hide after any click.
     */
    private var clicked = false
    private val requestId: String = UUID.randomUUID().toString()

    final override fun onAdClicked(ad: MaxAd?) {
        listener?.onInterstitialAdClicked()
        // With a null ad, the listener is still notified and the event is still logged, with the
        // unit id string "null". No click is recorded, and clicked stays false.
        if (ad != null) {
            if (!clicked) {
                AdTracker.TrackerAccess.getInstance().recordClick(requestId, ad)
            }
            clicked = true
        }
        AnalyticsManager.EventLogger.logAdEvent(
            "ad_inters_click",
            mutableMapOf("ad_unitId" to ad?.adUnitId.toString()),
            ad
        )
    }

    final override fun onAdDisplayFailed(ad: MaxAd?, e: MaxError?) {
        listener?.onInterstitialAdVideoError()
    }

    final override fun onAdDisplayed(ad: MaxAd?) {
        listener?.onInterstitialAdVideoStart()
        listener?.onInterstitialAdShow()
        AdManager.trackAdRevenue(ad)
        AnalyticsManager.EventLogger.logAdEvent(
            "ad_inters_expose",
            mutableMapOf("ad_unitId" to ad?.adUnitId.toString()),
            ad
        )
        if (ad != null) {
            // The show is recorded on the IO dispatcher without waiting, so this callback returns
            // before the record is written.
            CoroutineScope(Dispatchers.IO).launch {
                recordInterstitialShow(ad)
            }
        }
    }

    /**
     * The paid-network report goes out only when no click was recorded. The next interstitial is
     * then preloaded at once, without showing it.
     */
    final override fun onAdHidden(ad: MaxAd?) {
        listener?.onInterstitialAdClose()
        if (!clicked) {
            AdTracker.TrackerHolder.instance.reportPaidNetwork(ad)
        }
        AnalyticsManager.EventLogger.logAdEvent(
            "ad_inters_close",
            null,
            ad
        )
        // A null listener is passed, so no caller is notified about this follow-up request.
        AdManager.showInterstitialInternal(activity, null)
    }

    final override fun onAdLoadFailed(adUnitId: String?, e: MaxError?) {
        listener?.onInterstitialAdLoadFail()
        // A load failure has no MaxAd, so the event is logged without one. If the error is null,
        // msg and code become the string "null".
        AnalyticsManager.EventLogger.logEventNoAd(
            "ad_inters_fail", mutableMapOf(
                "msg" to e?.message.toString(),
                "code" to e?.code.toString()
            )
        )
    }

    /**
     * This is the only callback that is not final, so subclasses can add load handling here.
     */
    override fun onAdLoaded(ad: MaxAd?) {
        listener?.onInterstitialAdLoaded()
        AnalyticsManager.EventLogger.logAdEvent(
            "ad_inters_fill",
            mutableMapOf(
                "ad_unitId" to ad?.adUnitId.toString()
            ),
            ad
        )
    }
}
