/*
 * Shows interstitials through TSCoinSDK and follows each one through the listener, the ad
 * tracker's stored records, revenue reports and logged analytics events. The first show uses group
 * A's unit preloaded at start; lowering the config's day limit to 1 moves the next one to group B;
 * the last show comes after the game's activity is replaced. calls is cleared before each later
 * show so its order check covers that show only, and shows counts the records the tracker has
 * stored.
 */
package com.ixrenix.manager

import ad.tracking.AdTracker
import ads.AdManager
import app.reward.WalletViewModelHolder
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.ixrenix.manager.listener.InterstitialListener
import com.singular.sdk.Singular
import com.unity3d.player.UnityPlayer
import example.GameHost
import example.ShadowUnrootedDevice
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowUnrootedDevice::class])
class InterstitialJobTest {
    /**
     * Listener callbacks in the order they arrive.
     */
    private val calls = mutableListOf<String>()
    private val listener = object : InterstitialListener {
        override fun onInterstitialAdLoaded() { calls += "loaded" }
        override fun onInterstitialAdLoadFail() { calls += "loadFail" }
        override fun onInterstitialAdVideoStart() { calls += "start" }
        override fun onInterstitialAdShow() { calls += "show" }
        override fun onInterstitialAdVideoError() { calls += "error" }
        override fun onInterstitialAdClicked() { calls += "clicked" }
        override fun onInterstitialAdClose() { calls += "close" }
    }

    private fun shows() = runBlocking(Dispatchers.IO) { AdTracker.instance.countAllRecords() }
    /**
     * The cache maps a unit id to a pair of activity and ad; a unit counts as ready only when its
     * ad reports ready.
     */
    private fun ready(unit: String) = AdManager.interstitialCache[unit]?.second?.isReady == true

    @Test
    fun showInterstitial() {
        // The game is up before the start's async part ends, as on a phone; the start preloads group A's unit.
        GameHost.openGame()
        GameHost.startApp("inter-device")
        GameHost.await("the preloaded interstitial", 60_000) { ready("PRIMARY_AD_UNIT_ID_0") }
        TSCoinSDK.showInterstitial(listener)
        GameHost.await("the shown ad's record") { "close" in calls && shows() == 1 }
        // No "loaded" callback here: the ad had been loaded before the listener was passed.
        assertEquals(listOf("start", "show", "close"), calls)
        assertEquals("PRIMARY_AD_UNIT_ID_0", Singular.adRevenues.single().adUnitId)
        val events = Firebase.analytics.loggedEvents.map { it.name }
        assertTrue(events.containsAll(listOf("ad_impression", "Ad_Impression_Revenue", "Total_Ads_Revenue_001", "ad_inters_expose", "ad_inters_close")))
        GameHost.await("the next preload") { ready("PRIMARY_AD_UNIT_ID_0") }

        // The recorded show reaches the day limit: the next ad comes from group B's unit.
        val config = WalletViewModelHolder.getInstance().adConfig!!
        // With a limit of 1, the one recorded show uses up group A's day.
        WalletViewModelHolder.getInstance().adConfig = config.copy(show_count_1day = 1)
        calls.clear()
        TSCoinSDK.showInterstitial(listener)
        GameHost.await("group B's ad") { "close" in calls && shows() == 2 }
        // Group B's ad is loaded for this show, so "loaded" comes first.
        assertEquals(listOf("loaded", "start", "show", "close"), calls)
        assertEquals("PRIMARY_AD_UNIT_ID_1", Singular.adRevenues.last().adUnitId)

        // The game's activity is made again: the next ad comes for the new one, and the cache
        // keeps no ad of the finished one.
        val old = UnityPlayer.currentActivity
        // The new activity opens before the old one finishes, as when the game's activity is made
        // again.
        val game = GameHost.openGame()
        old.finish()
        calls.clear()
        TSCoinSDK.showInterstitial(listener)
        GameHost.await("the new activity's ad") { "close" in calls && shows() == 3 }
        // Every cached ad belongs to the new activity.
        assertTrue(AdManager.interstitialCache.values.all { it.first === game })
    }
}
