/*
 * Checks, through TSCoinSDK, that added fragments reach the game's listener as progress pairs,
 * that finished levels raise today's FINISH_LEVEL count, and that isNewUser follows the stored
 * install_time. Each test starts the app with GameHost under its own device id.
 */
package com.ixrenix.manager

import app.analytics.LocalDataStore
import app.model.GameEvent
import app.reward.WalletViewModelHolder
import com.ixrenix.manager.arch.bean.CoinData
import com.ixrenix.manager.listener.DataChangeListener
import com.tencent.mmkv.MMKV
import example.GameHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SdkGameProgressTest {

    @Test
    fun addFragmentsGrowsTodaysCountAndTellsTheListener() {
        GameHost.startApp("fragments-device")
        val game = GameHost.openGame()
        val progress = mutableListOf<Pair<Int, Int>>()
        TSCoinSDK.init(game) {}
        TSCoinSDK.setDataChangeListener(object : DataChangeListener {
            override fun onCoinChange(coinData: CoinData) {}
            override fun onSpecialProgressChange(current: Int, total: Int) { progress += current to total }
            override fun onReachWithdrawLevel() {}
        })
        // The sign tasks carry the SPE_ELE total of 3, which each progress pair reports as its
        // second value, so the fragments are added only once they are in.
        GameHost.await("the sign tasks") { WalletViewModelHolder.getInstance().signTasks.value!!.isNotEmpty() }
        TSCoinSDK.addFragments(1)
        TSCoinSDK.addFragments(2)
        // Progress adds up: 1, then 1 + 2 = 3, each out of 3. takeLast(2) skips any pair the start
        // reported before these calls.
        assertEquals(listOf(1 to 3, 3 to 3), progress.takeLast(2))
        assertEquals(3, TSCoinSDK.getCurrentFragments())
    }

    @Test
    fun finishGameLevelGrowsTodaysFinishLevelCount() {
        GameHost.startApp("level-device")
        // No init or listener is needed here; two calls give a count of 2 for today.
        TSCoinSDK.finishGameLevel(1)
        TSCoinSDK.finishGameLevel(2)
        assertEquals(2, LocalDataStore.getTaskTodayCount(LocalDataStore.localData, GameEvent.FINISH_LEVEL))
    }

    @Test
    fun isNewUserWithin24HoursOfInstall() {
        GameHost.startApp("new-user-device")
        assertTrue(TSCoinSDK.isNewUser())
        val now = System.currentTimeMillis()
        // An install one minute short of 24 h ago still counts as new, and exactly 24 h ago does
        // not, so the window ends just before the 24 h mark.
        MMKV.defaultMMKV().putLong("install_time", now - 24 * 3_600_000L + 60_000)
        assertTrue(TSCoinSDK.isNewUser())
        MMKV.defaultMMKV().putLong("install_time", now - 24 * 3_600_000L)
        assertFalse(TSCoinSDK.isNewUser())
    }
}
