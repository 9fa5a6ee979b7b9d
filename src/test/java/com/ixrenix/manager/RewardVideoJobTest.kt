package com.ixrenix.manager

import app.analytics.LocalDataStore
import app.model.GameEvent
import app.reward.WalletViewModelHolder
import com.applovin.mediation.ads.MaxRewardedAd
import com.ixrenix.manager.arch.bean.CoinData
import com.ixrenix.manager.listener.DataChangeListener
import com.singular.sdk.Singular
import example.GameHost
import example.ShadowUnrootedDevice
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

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

        // Currency reward by the green-notes level of 225 coins (range 1000: 5..10).
        TSCoinSDK.showRewardVideo(2, listener)
        GameHost.await("the currency reward") { listener.rewards == 2 && coins.currency > 0 }
        assertEquals(225, coins.coin)
        assertTrue(coins.currency in 5..10)
        assertEquals(2, LocalDataStore.getTaskTodayCount(LocalDataStore.localData, GameEvent.REWARD_AD))
        assertEquals(1, reached)
    }
}
