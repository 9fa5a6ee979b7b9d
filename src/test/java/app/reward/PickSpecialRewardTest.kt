package app.reward

import app.analytics.LocalDataStore
import com.ixrenix.manager.arch.bean.SpecialEleLevel
import example.GameHost
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PickSpecialRewardTest {

    // The level is the one for the signed days + 1; a value of 100 or more grants its first digit,
    // capped to what is left of the day's limit; below 100 it is a percent chance of 1.
    @Test
    fun pickSpecialRewardKeepsToTheDayLevelAndItsLimit() {
        GameHost.startApp("pick-device")
        val wallet = WalletViewModelHolder.getInstance()
        GameHost.await("the start's levels") { wallet.specialEleLevels.size == 7 }
        wallet.specialEleLevels = listOf(
            SpecialEleLevel("1", "5", "[300]", listOf(300)),
            SpecialEleLevel("2", "9", "[100]", listOf(100)),
            SpecialEleLevel("3", "9", "[0]", listOf(0)),
        )
        val data = LocalDataStore.localData
        val picks = mutableListOf(RewardManager.pickSpecialReward())
        LocalDataStore.addFragments(data, 3)
        picks += RewardManager.pickSpecialReward()
        LocalDataStore.addFragments(data, 2)
        picks += RewardManager.pickSpecialReward()
        repeat(3) {
            LocalDataStore.markTodaySigned(data)
            picks += RewardManager.pickSpecialReward()
        }
        // day 1: 3, capped to 5 - 3 = 2, limit reached; day 2: 1; day 3: a 0% chance; no day 4.
        assertEquals(listOf(3, 2, 0, 1, 0, 0), picks)
    }
}
