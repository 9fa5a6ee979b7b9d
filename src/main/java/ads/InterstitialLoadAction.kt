/*
 * Receives an interstitial ad unit id, fetches that unit's cached ad and attaches a fresh
 * listener. It then shows the ad if it is already ready, or starts a load that the listener shows
 * once it completes, when autoShow is set.
 */
package ads

import android.app.Activity
import app.analytics.AnalyticsManager
import com.applovin.mediation.MaxAdFormat
import com.ixrenix.manager.listener.InterstitialListener

/**
 * 描述：插屏广告加载回调，拿到广告ID后展示已就绪的广告或重新加载
 */
class InterstitialLoadAction(val activity: Activity, val listener: InterstitialListener?, val forceReload: Boolean, val autoShow: Boolean) : (String) -> Unit {

    override fun invoke(adID: String) {
        // The instance is cached per ad unit and Activity, so repeated calls from one Activity
        // share it.
        val ad = AdManager.getInterstitialAd(adID , activity)
        ad.setListener(InterstitialAdListener(activity, listener, autoShow, ad))
        // forceReload skips an ad that is already ready and loads a new one; without autoShow, a
        // ready ad is left unshown.
        if (ad.isReady && !forceReload) {
            if (autoShow) {
                AdManager.showInterstitialAd(activity, listener, true, ad)
            }
        } else {
            ad.loadAd()
            AnalyticsManager.EventLogger.logAdEvent("ad_inters_request", mutableMapOf("ad_unitId" to adID), PlaceholderMaxAd(adID, MaxAdFormat.INTERSTITIAL))
        }
    }
}
