/*
 * Checks AdDisplayPolicy.decideAdGroup against ad limits set on the shared wallet view model,
 * using inserted ad records, recorded clicks and the device fingerprint to push the device into
 * group 2. The steps must run in this order: the app start fills adConfig, records are inserted,
 * each limit is lowered to the current count and then restored. Blacklisting and the emulator
 * check come last, because their result is stored in LocalDataStore and outlasts restored limits.
 * It also checks the analytics events the policy logs when it switches group.
 */
package ads

import ad.tracking.AdRecord
import ad.tracking.AdTracker
import app.analytics.AdTimeStore
import app.analytics.LocalDataStore
import app.reward.WalletViewModelHolder
import com.applovin.mediation.MaxAdFormat
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.ixrenix.manager.arch.bean.AdConfig
import example.GameHost
import example.ShadowUnrootedDevice
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowUnrootedDevice::class])
class AdDisplayPolicyTest {
    /**
     * A getter, so each use reads the current singleton.
     */
    private val wallet get() = WalletViewModelHolder.getInstance()
    private val ad = PlaceholderMaxAd("PRIMARY_AD_UNIT_ID_0", MaxAdFormat.INTERSTITIAL)

    /**
     * Runs the decision on the IO dispatcher and blocks until its result is ready.
     */
    private fun group() = runBlocking(Dispatchers.IO) { AdDisplayPolicy.instance.decideAdGroup() }
    private fun logged(event: String, key: String, value: String) =
        Firebase.analytics.loggedEvents.any { it.name == event && it.params.getString(key) == value }

    // Group A (1) until a limit is reached; the group B limits and device checks blacklist for good.
    @Test
    fun decideAdGroup() {
        GameHost.startApp("policy-device")
        // Waits up to 60 s for the start to fetch an ad config, which the test then overwrites.
        GameHost.await("the ad config", 60_000) { wallet.adConfig != null }
        val limits = AdConfig(100, 100, 2, 100, 100, 100, 1)
        wallet.adConfig = limits
        assertEquals(1, group())
        // Three shows a few seconds ago (the clock follows the server's, to the second).
        runBlocking(Dispatchers.IO) {
            // Three records stamped 5 s before the SDK's server-synced clock, so they fall inside
            // both the last hour and the last day.
            repeat(3) { AdTracker.instance.recordDao.insert(AdRecord("s$it", "INTER", "net", 1, 4, AdTimeStore.instance.getNowTime() - 5_000)) }
        }

        // Lowering the day limit to the three shows just inserted gives group 2, and the logged
        // event carries the count 3.
        wallet.adConfig = limits.copy(show_count_1day = 3)
        assertEquals(2, group())
        assertTrue(logged("switch_ad_day", "show_times_1d", "3"))
        wallet.adConfig = limits.copy(show_count_1h = 3)
        assertEquals(2, group())
        assertTrue(logged("switch_ad_day", "show_times_1h", "3"))

        // Two clicked ads in a row reach cont_click; an ad closed unclicked ends the streak.
        wallet.adConfig = limits
        // Two clicks in a row meet the click-streak limit of 2 that limits keeps, so group 2
        // follows with the streak logged.
        repeat(2) { AdTracker.instance.recordClick("r$it", ad) }
        assertEquals(2, group())
        assertTrue(logged("switch_ad_day", "click_time_continuous", "2"))
        // Once this ends the streak, group 1 returns, and nothing about the streak was stored as a
        // blacklist.
        AdTracker.instance.reportPaidNetwork(ad)
        assertEquals(1, group())
        assertFalse(LocalDataStore.isBlacklisted())

        // b_show_count_1h is a group B limit: reaching it stores the blacklist, so group 2 stays
        // even after the limits are restored.
        wallet.adConfig = limits.copy(b_show_count_1h = 3)
        assertEquals(2, group())
        assertTrue(LocalDataStore.isBlacklisted() && logged("switch_ad_forever", "show_times_1h", "3"))
        wallet.adConfig = limits
        assertEquals(2, group())

        // An emulator is blacklisted.
        LocalDataStore.setBlacklisted(false)
        // Clearing the stored flag alone brings back group 1, so the flag was what kept group 2.
        assertEquals(1, group())
        // Sets Build.FINGERPRINT through Robolectric's build shadow for the rest of this test.
        ShadowBuild.setFingerprint("generic/sdk_gphone64_x86_64/emu64xa:14/UE1A.230829.036/10780355:user/release-keys")
        assertEquals(2, group())
        assertTrue(LocalDataStore.isBlacklisted() && Firebase.analytics.loggedEvents.any { it.name == "block_simulator" })
    }
}
