package ads

import android.app.Activity
import ads.AdDisplayPolicy.PolicyLauncher
import app.analytics.AnalyticsManager
import app.model.RewardKind
import app.model.RewardType
import com.applovin.mediation.MaxAd
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.mediation.ads.MaxRewardedAd
import com.ixrenix.manager.listener.DataChangeListener
import com.ixrenix.manager.listener.InterstitialListener
import com.ixrenix.manager.listener.RewardVideoListener
import com.singular.sdk.Singular
import com.singular.sdk.SingularAdData

object AdManager {
    /** Interstitial ad cache: per ad unit, the Activity an ad was created with and the ad */
    @JvmField
    val interstitialCache = mutableMapOf<String, Pair<Activity, MaxInterstitialAd>>()
    /**
     * Shows an interstitial ad with the given listener.
     *
     * @param activity The Activity to use for the ad display.
     * @param listener The listener to handle ad events.
     */
    @JvmStatic
    fun showInterstitial(activity: Activity, listener: InterstitialListener) {
        showInterstitialAd(activity, listener, false, null)
    }

    /**
     * Retrieves or creates an interstitial ad instance for the given ad unit ID.
     *
     * @param adID The ad unit ID for the interstitial ad.
     * @param activity The Activity to use for the ad display.
     * @return The MaxInterstitialAd instance.
     */
    @JvmStatic
    fun getInterstitialAd(adID: String, activity: Activity): MaxInterstitialAd {
        // One instance per ad unit for the Activity asking now; ads made with another (finished)
        // Activity are dropped, so it is neither kept nor used for later shows.
        interstitialCache.values.removeAll { it.first !== activity }
        return interstitialCache.getOrPut(adID) { activity to MaxInterstitialAd(adID, activity) }.second
    }

    /**
     * Shows an interstitial ad internally.
     *
     * @param activity The Activity to use for the ad display.
     * @param listener The listener to handle ad events.
     * @param autoShow Whether to show the ad automatically when it's ready.
     * @param forceReload Whether to force reload the ad.
     */
    internal fun showInterstitialInternal(
        activity: Activity,
        listener: InterstitialListener?,
        autoShow: Boolean = false,
        forceReload: Boolean = false
    ) {
        PolicyLauncher.launchPreload(InterstitialLoadAction(activity, listener, forceReload, autoShow))
    }

    /**
     * Shows the given ad when autoShow is set, otherwise requests an ad that is shown once loaded.
     *
     * @param activity The Activity to use for the ad display.
     * @param listener The listener to handle ad events.
     * @param autoShow Whether to show the given ad right away.
     * @param ad The MaxInterstitialAd instance.
     */
    fun showInterstitialAd(activity: Activity, listener: InterstitialListener?, autoShow: Boolean, ad: MaxInterstitialAd?) {
        if (autoShow) {
            // With a null ad nothing is shown, and the listener is not called from here.
            ad?.showAd()
        } else {
            // Requests with autoShow=true, so the ad shows once it is ready or finishes loading.
            showInterstitialInternal(activity, listener, true, false)
        }
    }
    @JvmStatic
    fun showRewardVideo(
        activity: Activity,
        rewardType: Int,
        rewardListener: RewardVideoListener? = null,
        dataListener: DataChangeListener? = null,
        autoShow: Boolean = false,
        forceReload: Boolean = false
    ) {
        // An unknown rewardType falls back to RewardKind.PROPS.
        PolicyLauncher.launchDecision(RewardedLoadAction(activity ,  forceReload, autoShow,
            rewardType, rewardListener ,
            RewardKind.values().firstOrNull { it.id == rewardType } ?: RewardKind.PROPS ,dataListener ))
    }
    @JvmStatic
    fun showRewardAd(activity: Activity, rewardType: Int ,autoShow: Boolean = false,
                             rewardListener: RewardVideoListener? = null,
                             dataListener: DataChangeListener? = null,
                             ad: MaxRewardedAd? = null) {
        if (autoShow) {
            // custom data handed to the ad: "1" when the reward is coins
            val customData = if (RewardKind.fromId(rewardType).code == RewardType.COIN) "1" else "0"
            // The placement name is always "coin", whatever the reward type; a null ad shows
            // nothing.
            ad?.showAd("coin", customData)
        }else {
            // Preloads with autoShow=true; the load path re-enters here with the ready ad.
            showRewardVideo(activity, rewardType, rewardListener, dataListener, true, false)
        }
    }

    /**
     * Tracks ad revenue.
     *
     * @param ad The MaxAd instance.
     */
    @JvmStatic
    fun trackAdRevenue(ad: MaxAd?) {
        // A null ad is skipped without reporting anything.
        if (ad != null) {
            // Any failure in either report is only printed, so it never reaches the ad callback
            // that called this.
            try {
                // Revenue is reported to Singular in USD with AppLovin as the mediation source.
                val data = SingularAdData("AppLovin", "USD", ad.revenue)
                data.withAdUnitId(ad.adUnitId)
                    .withNetworkName(ad.networkName)
                    .withAdType(ad.format.label)

                Singular.adRevenue(data)
                AnalyticsManager.EventLogger.instance.logAdRevenue(ad)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
