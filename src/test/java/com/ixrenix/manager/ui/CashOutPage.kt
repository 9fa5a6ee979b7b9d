package com.ixrenix.manager.ui

import android.os.Looper
import android.telephony.TelephonyManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.reward.WalletViewModelHolder
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.ixrenix.manager.TSCoinSDK
import example.GameHost
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Test support: the game opens the cash-out page as a player meets it, and reads what it shows. */
object CashOutPage {

    /**
     * App start on a device whose SIM is from [sim], the game, [play] (what the game reports before the player
     * opens the page), then TSCoinSDK.showCashOutPage once the server's coin config is in.
     */
    fun open(deviceId: String, pageType: Int = 0, sim: String = "us", play: () -> Unit = {}): CashOutActivity {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setSimCountryIso(sim)
        // A method run after another in the class must not read the earlier device's levels.
        if (WalletViewModelHolder.viewModelLazy.isInitialized()) WalletViewModelHolder.getInstance().coinLevels.value = null
        GameHost.startApp(deviceId)
        val game = GameHost.openGame()
        // The server's levels come last from coin_withdraw/get_data (the view model starts with its own level_10 list)
        GameHost.await("the server's levels") {
            WalletViewModelHolder.getInstance().coinLevels.value?.firstOrNull()?.level_code.let { it != null && it != "level_10" }
        }
        play()
        TSCoinSDK.showCashOutPage(pageType)
        val page = Robolectric.buildActivity(CashOutActivity::class.java, shadowOf(game).nextStartedActivity).setup().get()
        GameHost.await("the page") { true }
        return page
    }

    /** Taps this view, or its child [id], and lets the main thread run what the tap posted. */
    fun View.tap(id: Int = View.NO_ID) {
        (if (id == View.NO_ID) this else findViewById<View>(id)).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun rows(list: RecyclerView): List<View> = (0 until list.childCount).map { list.getChildAt(it) }

    fun text(view: View, id: Int): String = view.findViewById<TextView>(id).text.toString()

    /** Every text on screen under [view], in tree order. */
    fun texts(view: View): List<String> =
        if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else listOfNotNull((view as? TextView)?.text?.toString())

    fun events(): List<String> = Firebase.analytics.loggedEvents.map { it.name }
}
