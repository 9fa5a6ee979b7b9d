/*
 * Rewarded-video listener that shows its ad on load when autoShow is set. When the user is
 * rewarded, it counts the view and credits the wallet: coins derived from the ad's revenue for one
 * reward kind, or a random amount from the matched currency level for another.
 */
package ads

import android.app.Activity
import app.analytics.CurrencyLevelMatcher
import app.analytics.LocalDataStore
import app.model.GameEvent
import app.model.RewardType
import app.model.RewardKind
import app.model.EnumOrdinals
import app.reward.RewardManager
import app.reward.WalletViewModelHolder
import app.util.AdLog
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxReward
import com.applovin.mediation.ads.MaxRewardedAd
import com.ixrenix.manager.listener.DataChangeListener
import com.ixrenix.manager.listener.RewardVideoListener

/**
 * 描述：激励视频广告监听器
 */
internal class RewardedAdListener(val activity: Activity, val rewardType: Int, val rewardListener: RewardVideoListener?, val autoShow: Boolean,
    val ad: MaxRewardedAd, val coinType: RewardKind, val dataListener: DataChangeListener?,
) : BaseRewardedAdListener(activity, rewardType, rewardListener) {

    override fun onAdLoaded(maxAd: MaxAd?) {
        super.onAdLoaded(maxAd)
        if (autoShow) {
            AdManager.showRewardAd(activity, rewardType, true, null, null, ad)
        }
    }

    override fun onUserRewarded(maxAd: MaxAd?, reward: MaxReward?) {
        super.onUserRewarded(maxAd, reward)
        AdLog.logVerbose("激励视频onReward回调->$rewardListener")
        AdLog.logVerbose("coinType(激励类型)：${RewardType.toLabel(coinType.code)}")
        // Every reward bumps today's REWARD_AD task count first; kinds that map to neither 1 nor 2
        // get nothing more here.
        LocalDataStore.incrementTaskTodayCount(LocalDataStore.getLocalData() , GameEvent.REWARD_AD)
        when (EnumOrdinals.ordinal(coinType.code)) {
        1-> {
            //金币计算方式 ：广告收益(usd) × 汇率 × 金币兑换率 × 收益分成比例
            if (maxAd != null) {
                val config = WalletViewModelHolder.getInstance().coinRemoteConfig
                if (config != null) {
                    // Example: revenue 0.01 × rate 7 × 1000 coins per unit × ratio 0.5 gives 35.0
                    // coins; toInt truncates, so 35.9 would credit only 35.
                    var  coin = maxAd.revenue * (config.usd_to_currency_rate) * (config.currency_to_coin_rate) * (config.coin_revenue_ratio)
                    AdLog.logVerbose("客户端金币计算：revenue:${maxAd.revenue}")
                    AdLog.logVerbose("客户端金币计算：config:$config")
                    AdLog.logVerbose("客户端金币计算：coin:$coin")
                    AdLog.logVerbose("onCoinIncrease回调 ->$dataListener")
                    WalletViewModelHolder.getInstance().addPoints(coin.toInt())
                    RewardManager.instance.checkWithdrawLevel()
                }else {
                    // With no remote config, no coins are credited and only a debug line is
                    // logged.
                    AdLog.logDebug("提现配置异常${WalletViewModelHolder.getInstance().coinRemoteConfig} ")
                }
            }
        }
        2 -> {
            val item = CurrencyLevelMatcher.getCurrencyLevel()
            // With no matching currency level, the amount is not updated.
            if (item != null) {
                // Both limits are truncated to Int and the range includes both ends, so limits 10
                // and 20 can yield any of 11 values.
                WalletViewModelHolder.getInstance()
                    .updateAmount((item.min_limit.toInt()..item.max_limit.toInt()).random(), item.range , true)
           }
        }
        }
    }

}
