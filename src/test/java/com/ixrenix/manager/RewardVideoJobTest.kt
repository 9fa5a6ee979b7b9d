package com.ixrenix.manager

import app.analytics.LocalDataStore
import app.model.GameEvent
import app.reward.WalletViewModelHolder
import com.applovin.mediation.ads.MaxRewardedAd
import com.ixrenix.manager.arch.bean.CoinData
import com.ixrenix.manager.listener.DataChangeListener
import com.ixrenix.manager.listener.RewardVideoListener
import com.singular.sdk.Singular
import example.GameHost
import example.ShadowUnrootedDevice
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowUnrootedDevice::class])
class RewardVideoJobTest {
    private val listener = RewardCounter()

    @Test
    fun showRewardVideo() {
        System.setProperty("tscoin.stub.adRevenue", "0.25")
        // The game is up before the start's async part ends, as on a phone; the start preloads the ad.
        val game = GameHost.openGame()
        GameHost.startApp("reward-device")
        var coins = CoinData(0, 0)
        var reached = 0
        TSCoinSDK.init(game) {}
        TSCoinSDK.setDataChangeListener(object : DataChangeListener {
            override fun onCoinChange(coinData: CoinData) { coins = coinData }
            override fun onSpecialProgressChange(current: Int, total: Int) {}
            override fun onReachWithdrawLevel() { reached++ }
        })
        // The new-user reward of 100 coins; the first withdraw level costs 0.1 × 1000 coins.
        GameHost.await("the coin config and the preloaded ad", 60_000) {
            WalletViewModelHolder.getInstance().coinRemoteConfig != null && coins.coin == 100 &&
                MaxRewardedAd.getInstance("SECONDARY_AD_UNIT_ID_0", game).isReady
        }

        // Coin reward: revenue 0.25 USD × 1.0 × 1000 × 0.5 = 125 coins.
        TSCoinSDK.showRewardVideo(1, listener)
        GameHost.await("the coin reward") { listener.rewards == 1 && reached == 1 }
        assertEquals(CoinData(225, 0), coins)
        assertEquals("SECONDARY_AD_UNIT_ID_0", Singular.adRevenues.last().adUnitId)

        // Currency reward by the green-notes level of 225 coins (range 1000: 5..10). As soon as it
        // closes, the game asks for a coin video while the preload that the close started is still
        // loading: one more video, and 125 coins once.
        var adGroupsDecided = 0
        TSCoinSDK.showRewardVideo(2, object : RewardVideoListener by listener {
            override fun onReward() {
                listener.onReward()
                adGroupsDecided = adGroupDecisions()
            }

            override fun onRewardedVideoAdClosed() {
                // The game's main thread stays busy until the preload and this call have their
                // ad units, so both load before either ad is ready.
                awaitAdGroupDecisions(adGroupsDecided + 1)
                TSCoinSDK.showRewardVideo(1, listener)
                awaitAdGroupDecisions(adGroupsDecided + 2)
            }
        })
        GameHost.await("the currency reward, then the coin reward") {
            listener.rewards >= 3 && coins.coin > 225 && coins.currency > 0
        }
        assertEquals(3, listener.rewards)
        assertEquals(350, coins.coin)
        assertTrue(coins.currency in 5..10)
        assertEquals(3, LocalDataStore.getTaskTodayCount(LocalDataStore.localData, GameEvent.REWARD_AD))
        assertEquals(1, reached)
    }

    /** Waits for AdDisplayPolicy to log the line that ends each ad-group decision, n in all. */
    private fun awaitAdGroupDecisions(n: Int) {
        val end = System.currentTimeMillis() + 15_000
        while (adGroupDecisions() < n) {
            assertTrue("ad-group decision $n", System.currentTimeMillis() < end)
            Thread.sleep(5)
        }
        Thread.sleep(50) // then the decision posts its ad unit to the main thread
    }

    private fun adGroupDecisions() =
        ShadowLog.getLogsForTag("ad_manager").count { it.msg.startsWith("A_当天最近一小时展示数量") }
}
