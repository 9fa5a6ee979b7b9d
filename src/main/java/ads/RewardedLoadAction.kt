/*
 * Receives a rewarded ad unit id, gets the SDK's rewarded ad for it and attaches a listener that
 * carries this request's reward settings. It then shows the ad at once if it is ready, or starts a
 * load and logs a request event.
 */
package ads

import android.app.Activity
import app.analytics.AnalyticsManager
import app.model.RewardKind
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.ads.MaxRewardedAd
import com.ixrenix.manager.listener.DataChangeListener
import com.ixrenix.manager.listener.RewardVideoListener

/**
 * 描述：激励视频广告加载
 */
class RewardedLoadAction(val activity: Activity ,  val forceReload: Boolean, val autoShow: Boolean,
          val rewardType: Int , val rewardListener: RewardVideoListener? ,
          val coinType: RewardKind , val dataListener: DataChangeListener?) :  (String) -> Unit {
    override fun invoke(adID: String) {
        val ad = MaxRewardedAd.getInstance(adID, activity)
        // A new listener is attached on each call, so the reward type, coin type and callbacks of
        // this request handle the events that follow.
        ad.setListener(RewardedAdListener(activity, rewardType, rewardListener, autoShow, ad, coinType, dataListener))
        // forceReload ignores a ready ad; after a load with autoShow, RewardedAdListener shows the
        // ad.
        if (ad.isReady && !forceReload) {
            if (autoShow) {
                AdManager.showRewardAd(activity ,rewardType ,true ,  ad = ad)
            }
        } else {
            ad.loadAd()
            AnalyticsManager.EventLogger.logAdEvent("ad_reward_request", mutableMapOf("ad_unitId" to adID), PlaceholderMaxAd(adID, MaxAdFormat.REWARDED))
        }
    }
}
