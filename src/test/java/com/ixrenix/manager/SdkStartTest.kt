package com.ixrenix.manager

import ad.tracking.AdTracker
import api.client.ApiClients
import api.client.RequestSigner
import app.analytics.LocalDataStore
import app.model.EventCategory
import app.model.GameEvent
import app.reward.WalletViewModelHolder
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import example.GameHost
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SdkStartTest {

    // App start through the manifest's provider fetches the init configs, the coin config and the
    // accounts from the stub server, applies them and records the start events.
    @Test
    fun appStartLoadsConfigsCoinsAccountsAndRecordsEvents() {
        GameHost.startApp("start-device")
        GameHost.openGame()
        val wallet = WalletViewModelHolder.getInstance()
        GameHost.await("init and coin config") { wallet.adConfig != null && wallet.coinRemoteConfig != null }

        assertTrue(wallet.remoteState.rewardSwitch)
        assertEquals(
            listOf(GameEvent.FINISH_LEVEL to 1, GameEvent.SPE_ELE to 3, GameEvent.REWARD_AD to 1),
            wallet.signTasks.value!!.map { it.type to it.totalCount }
        )
        assertEquals(listOf("1", "2", "3", "4", "5", "6", "7"), wallet.specialEleLevels.map { it.day })
        assertEquals(listOf(100, 60, 40), wallet.specialEleLevels[0].randomList)
        assertEquals(listOf("1000", "5000", "20000"), wallet.greenNotesLevels.map { it.range })
        assertEquals(1000.0, wallet.greenNotesExchangeRate.green_notes_rate, 0.0)
        assertEquals(1.5, wallet.adDevice!!.cpu, 0.0)
        assertEquals(30, wallet.adConfig!!.show_count_1day)
        assertEquals(8, LocalDataStore.getRemoteModules(LocalDataStore.localData).size)

        // Coin config: the new-user balance and the available levels, the first selected.
        GameHost.await("balance") { wallet.pointsLiveData.value == 100 }
        assertEquals(listOf("US_0_1" to true, "US_1" to false, "US_10" to false),
            wallet.coinLevels.value!!.map { it.level_code to it.isSelect })

        val names = Firebase.analytics.loggedEvents.map { it.name }
        assertTrue(names.toString(), names.containsAll(listOf("app_start", "buy_user_switch", "config_get_success", "get_configs")))
        // Each event row is uploaded to the log API and deleted once the server took it.
        GameHost.await("event upload") {
            runBlocking(Dispatchers.IO) { AdTracker.instance.eventDao.queryByType(EventCategory.BEHAVIOR.code) }.isEmpty()
        }

        // An account bound on the server is loaded into the region's account list at the next start.
        val account = mapOf("payment_method" to "CASHAPP", "target_org" to "CASHAPP", "account_no" to "5551234567", "fullname" to "")
        runBlocking(Dispatchers.IO) {
            ApiClients.clientApi.upsertAccount(RequestSigner.toEncryptedJson(account), RequestSigner.sign(account))
        }
        GameHost.startApp("start-device")
        GameHost.await("accounts") { wallet.paymentAccounts.value!!.single().account_no == "5551234567" }
    }

    // An organic install's referrer may hold a pair without '=': it is skipped, and the player is
    // still attributed (organic, so not a bought user).
    @Test
    fun referrerPairWithoutValueIsSkipped() {
        GameHost.startApp("organic-device", referrer = "utm_source=google-play&utm_medium=organic&gclid")
        GameHost.await("the attribution") {
            Firebase.analytics.loggedEvents.any { it.name == "buy_user_switch" && it.params.getString("utm") == "0" }
        }
    }
}
