/*
 * Runs TSCoinSDK.init under several device conditions and collects the tsSwitch value that each
 * callback gets, along with the Firebase events that the start logs. The shared setup comes first:
 * a package version of 190, an install_time 25 h back in MMKV, a SIM country, and Build fields of
 * a physical phone. Then the app starts and the game opens. The first init runs on that phone. The
 * later inits drop the SIM, then add a VPN, then switch to an emulator fingerprint. The retention
 * events are counted at the end, across every init.
 */
package com.ixrenix.manager

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.NetworkInfo.DetailedState
import android.os.Build
import android.telephony.TelephonyManager
import androidx.test.core.app.ApplicationProvider
import app.reward.WalletViewModelHolder
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.ixrenix.manager.arch.bean.CoinData
import com.ixrenix.manager.listener.DataChangeListener
import com.tencent.mmkv.MMKV
import example.GameHost
import example.ShadowUnrootedDevice
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowUnrootedDevice::class])
class SdkInitTest {

    // A returning player (installed 25 h ago, app version 190) on a real phone with a SIM gets the
    // reward switch on; without a SIM, behind a VPN or on an emulator it is off. Retention reports
    // fire once and the coin observers report to the game's listener.
    @Test
    fun initGatesRewardSwitchReportsRetentionOnceAndStartsCoinObservers() {
        val app = ApplicationProvider.getApplicationContext<Context>()
        // Robolectric's package info for the app's own package; the SDK reads the version 190 from
        // it.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).longVersionCode = 190
        MMKV.initialize(app)
        // 25 h puts the install past the 24 h new-user window, so the player counts as a returning
        // one.
        MMKV.defaultMMKV().putLong("install_time", System.currentTimeMillis() - 25 * 3_600_000L)
        val phone = shadowOf(app.getSystemService(TelephonyManager::class.java))
        phone.setSimCountryIso("us")
        // Build fields of a physical phone; the emulator case later changes only the fingerprint.
        ShadowBuild.setFingerprint("samsung/a52qnsxx/a52q:14/UP1A.231005.007/A525FXXU6FXA1:user/release-keys")
        ShadowBuild.setModel("SM-A525F")
        ShadowBuild.setBrand("samsung")
        ShadowBuild.setDevice("a52q")
        ShadowBuild.setProduct("a52qnsxx")
        GameHost.startApp("init-device")
        val game = GameHost.openGame()

        val switches = mutableListOf<Boolean>()
        val coins = mutableListOf<CoinData>()
        // Every callback appends to the list, so the set check below catches any false value, even
        // from a callback that runs more than once.
        TSCoinSDK.init(game) { switches += it.tsSwitch }
        TSCoinSDK.setDataChangeListener(object : DataChangeListener {
            override fun onCoinChange(coinData: CoinData) { coins += coinData }
            override fun onSpecialProgressChange(current: Int, total: Int) {}
            override fun onReachWithdrawLevel() {}
        })
        // The start's own reports (after the referrer and after the init configs) come in too.
        GameHost.await("the start's reports and onCoinChange") {
            // The wait covers the coin config, a first coin report and the attribution event, so
            // the start's async part is done before the switch values are judged.
            WalletViewModelHolder.getInstance().coinRemoteConfig != null && coins.isNotEmpty() &&
                Firebase.analytics.loggedEvents.any { it.name == "buy_user_switch" }
        }
        assertEquals(setOf(true), switches.toSet())

        switches.clear()
        // The SIM country is empty for this one init and is set back to us right after, so the VPN
        // and emulator cases fail for their own reason.
        phone.setSimCountryIso("")
        TSCoinSDK.init(game) { switches += it.tsSwitch }
        phone.setSimCountryIso("us")
        // A VPN, here on Android 8, where the check asks for the VPN network by its type.
        val vpn = ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_VPN, 0, true, NetworkInfo.State.CONNECTED)
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setNetworkInfo(ConnectivityManager.TYPE_VPN, vpn)
        // SDK_INT 27 (O_MR1) sends the check down its by-type VPN path. It is then set to
        // VANILLA_ICE_CREAM for the emulator case.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.O_MR1)
        TSCoinSDK.init(game) { switches += it.tsSwitch }
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM)
        // An emulator fingerprint; the VPN network registered above is still present for this
        // init.
        ShadowBuild.setFingerprint("generic/sdk_gphone64_x86_64/emu64xa:14/UE1A.230829.036/10780355:user/release-keys")
        TSCoinSDK.init(game) { switches += it.tsSwitch }
        // There is no wait before this check, so each of the three inits has called back by the
        // time it returns.
        assertEquals(listOf(false, false, false), switches)

        // The app start and four inits together logged each retention event just once.
        val names = Firebase.analytics.loggedEvents.map { it.name }
        assertEquals(1, names.count { it == "retain_24" })
        assertEquals(1, names.count { it == "retain_24_hour" })
    }
}
