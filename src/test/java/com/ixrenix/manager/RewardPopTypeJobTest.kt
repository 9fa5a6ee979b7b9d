package com.ixrenix.manager

import app.analytics.LocalDataStore
import app.analytics.getCurrencyLimitPop
import app.reward.WalletViewModelHolder
import com.ixrenix.manager.arch.bean.GreenNotesLevel
import example.GameHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// RewardType.fromCode gives -1 (code 1, none), 1 (code 2, coins) and 2 (code 3, currency).
@RunWith(RobolectricTestRunner::class)
class RewardPopTypeJobTest {
    private fun pops(n: Int) = List(n) { TSCoinSDK.getRewardPopType().type }
    private fun limitPops(range: String) = LocalDataStore.localData.getCurrencyLimitPop(range)

    @Test
    fun getRewardPopType() {
        GameHost.startApp("pop-device")
        val wallet = WalletViewModelHolder.getInstance()
        GameHost.await("the server's levels", 60_000) { wallet.remoteState.rewardSwitch && wallet.coinRemoteConfig != null }

        // The server's switch is on: coins on the first and every third pop; on every third, currency
        // at the 100-coin level's rate of 30 %, counted against its day limit.
        val served = pops(6)
        assertEquals(listOf(1, -1, -1, -1), served.filterIndexed { i, _ -> i % 3 != 2 })
        assertTrue(served[2] in 1..2 && served[5] in 1..2)
        assertEquals(served.count { it == 2 }, limitPops("1000"))

        // Rate 100 always gives currency, until the level's day limit leaves no level; rate 0 never.
        wallet.greenNotesLevels = listOf(GreenNotesLevel("5000", "1", "2", "1", "100"))
        assertEquals(listOf(-1, -1, 2, -1, -1, 1), pops(6))
        assertEquals(1, limitPops("5000"))
        wallet.greenNotesLevels = listOf(GreenNotesLevel("5000", "1", "2", "9", "0"))
        assertEquals(listOf(-1, -1, 1), pops(3))

        // The switch off: no reward pop, and the counter stays.
        wallet.remoteState.rewardSwitch = false
        assertEquals(listOf(-1, -1), pops(2))
        wallet.remoteState.rewardSwitch = true
        assertEquals(listOf(-1, -1, 1), pops(3))
    }
}
