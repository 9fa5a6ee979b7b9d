/*
 * Interstitial listener that keeps the base listener's handling and, when autoShow is set, shows
 * the ad it was built with as soon as that ad finishes loading.
 */
package ads

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.ads.MaxInterstitialAd
import com.ixrenix.manager.listener.InterstitialListener

/**
 * 描述：插屏广告监听器
 */
internal class InterstitialAdListener(val activity: Activity, val listener: InterstitialListener?, val autoShow: Boolean, val ad: MaxInterstitialAd) : BaseInterstitialAdListener(activity, listener) {

    override fun onAdLoaded(maxAd: MaxAd?) {
        super.onAdLoaded(maxAd)
        // Without autoShow, the load only readies the ad for a later show.
        if (autoShow) {
            AdManager.showInterstitialAd(activity, listener, true, ad)
        }
    }
}
