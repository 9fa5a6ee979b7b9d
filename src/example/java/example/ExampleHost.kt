/*
 * Runs one scripted game session against the SDK under Robolectric: it shapes the device, starts
 * the app and stub server through GameHost, opens the game activity, then registers the config and
 * data listeners. Every callback goes through report, and each GameHost.await polls the collected
 * lines while idling the main looper, so callbacks posted there get delivered. Fragment, level and
 * reward-video calls are made only after an onTsConfig line has been seen.
 */
package example

import android.app.Application
import android.telephony.TelephonyManager
import androidx.test.core.app.ApplicationProvider
import com.ixrenix.manager.TSCoinSDK
import com.ixrenix.manager.arch.bean.CoinData
import com.ixrenix.manager.arch.bean.TsRemoteConfig
import com.ixrenix.manager.listener.DataChangeListener
import com.ixrenix.manager.listener.RewardVideoListener
import com.ixrenix.manager.listener.TSConfigListener
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBuild

/**
 * The example game: app start runs TsAppInitializer through the manifest's provider, then the
 * game calls TSCoinSDK.init and setDataChangeListener and prints what the SDK reports. It is not
 * part of the test suite; the README's start command runs it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowUnrootedDevice::class])
class ExampleHost {

    @Test
    fun runGame() {
        val reports = mutableListOf<String>()
        // Prints and records each line; the await conditions match on line prefixes, so each
        // message must keep its callback name first.
        fun report(line: String) = println("[game] $line").also { reports += line }

        // A phone: a SIM and a release build (Robolectric's own build reads as an emulator)
        val app = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setSimCountryIso("us")
        ShadowBuild.setFingerprint("samsung/a52qnsxx/a52q:14/UP1A.231005.007/A525FXXU6FXA1:user/release-keys")
        // startApp starts the stub server, points tscoin.api.url at it and resets the startup
        // initializer, so it has to run before any SDK call here.
        GameHost.startApp(deviceId = "example-device")
        val game = GameHost.openGame()
        // serverPort is lazy and was already started by startApp, so reading it here starts no
        // second server.
        report("stub server on port ${GameHost.serverPort}, new user: ${TSCoinSDK.isNewUser()}")

        TSCoinSDK.init(game, object : TSConfigListener {
            override fun onTsConfig(config: TsRemoteConfig) = report("onTsConfig: $config")
        })
        TSCoinSDK.setDataChangeListener(object : DataChangeListener {
            override fun onCoinChange(coinData: CoinData) = report("onCoinChange: $coinData")
            override fun onSpecialProgressChange(current: Int, total: Int) = report("onSpecialProgressChange: $current/$total")
            override fun onReachWithdrawLevel() = report("onReachWithdrawLevel")
        })
        // With the default timeout this throws AssertionError after 15 000 ms without onTsConfig.
        GameHost.await("the SDK's config") { reports.any { it.startsWith("onTsConfig") } }

        TSCoinSDK.addFragments(1)
        TSCoinSDK.finishGameLevel(1)
        report("fragments today: ${TSCoinSDK.getCurrentFragments()}, reward pop: ${TSCoinSDK.getRewardPopType()}")
        // Set only by onReward; the wait below needs it and an onCoinChange line together.
        var rewarded = false
        TSCoinSDK.showRewardVideo(1, object : RewardVideoListener {
            override fun onRewardedVideoAdLoaded() = report("onRewardedVideoAdLoaded")
            override fun onRewardedVideoAdFailed() = report("onRewardedVideoAdFailed")
            override fun onRewardedVideoAdPlayStart() = report("onRewardedVideoAdPlayStart")
            override fun onRewardedVideoAdPlayFailed() = report("onRewardedVideoAdPlayFailed")
            override fun onRewardedVideoAdPlayClicked() = report("onRewardedVideoAdPlayClicked")
            override fun onRewardedVideoAdClosed() = report("onRewardedVideoAdClosed")
            override fun onReward() = report("onReward").also { rewarded = true }
        })
        GameHost.await("the rewarded video") { rewarded && reports.any { it.startsWith("onCoinChange") } }
        // Lets the late callbacks (coin observers, withdraw-level check) arrive before the end.
        val settle = System.currentTimeMillis() + 2_000
        // The deadline is fixed beforehand, so this idles the looper for about 2 000 ms, checking
        // every 20 ms.
        GameHost.await("late callbacks") { System.currentTimeMillis() > settle }
    }
}
