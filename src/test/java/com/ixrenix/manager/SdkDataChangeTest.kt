package com.ixrenix.manager

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.ixrenix.manager.arch.bean.CoinData
import com.ixrenix.manager.listener.DataChangeListener
import com.ixrenix.manager.ui.CashOutActivity
import com.tencent.mmkv.MMKV
import example.GameHost
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SdkDataChangeTest {

    // The game's listener hears coins and currency, the special progress and, once only, that the
    // first withdraw level is reached; opening the cash-out page keeps it.
    @Test
    fun listenerHearsCoinsProgressAndReachLevelOnce() {
        MMKV.initialize(ApplicationProvider.getApplicationContext<Context>())
        MMKV.defaultMMKV().putInt("total_currency", 250)
        GameHost.startApp("data-device")
        val game = GameHost.openGame()
        val coins = mutableListOf<CoinData>()
        val progress = mutableListOf<Pair<Int, Int>>()
        var reached = 0
        TSCoinSDK.init(game) {}
        TSCoinSDK.setDataChangeListener(object : DataChangeListener {
            override fun onCoinChange(coinData: CoinData) { coins += coinData }
            override fun onSpecialProgressChange(current: Int, total: Int) { progress += current to total }
            override fun onReachWithdrawLevel() { reached++ }
        })
        // The new-user balance of 100 coins from the server, and the stored currency.
        GameHost.await("coins and progress") { CoinData(100, 250) in coins && (0 to 3) in progress }

        TSCoinSDK.showCashOutPage(0)
        Robolectric.buildActivity(CashOutActivity::class.java, shadowOf(game).nextStartedActivity).setup()
        val video = RewardCounter()
        TSCoinSDK.showRewardVideo(1, video)
        GameHost.await("the rewarded coins and the reached level") {
            video.rewards == 1 && reached == 1 && coins.any { it.coin > 100 && it.currency == 250 }
        }
        TSCoinSDK.showRewardVideo(1, video)
        // The level check runs 1 s after each reward.
        val settle = System.currentTimeMillis() + 1_500
        GameHost.await("the second reward") { video.rewards == 2 && System.currentTimeMillis() > settle }
        assertEquals(1, reached)
    }
}
