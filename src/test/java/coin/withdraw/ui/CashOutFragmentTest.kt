/*
 * Drives the cash-out tab for an Indonesian SIM: the level list and its affordability tip, wallet
 * selection, the dialogs a withdraw click can bring up, and the apply that follows with its
 * success toast, server refusal or failed dialog. Accounts bound on the stub server before the
 * page opens stand for an earlier session. Dialog and activity taps go through the window's decor
 * view, and the dialog getter always reads the latest dialog. runUntil steps the main looper by
 * hand to catch the short-lived loading window.
 */
package coin.withdraw.ui

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.analytics.CashPoller
import app.analytics.LocalDataStore
import app.payment.AccountEditDialog
import app.payment.BindTipDialog
import app.payment.CashOutAlertDialog
import app.payment.ScoreGuideDialog
import app.payment.WithdrawFailedDialog
import app.payment.stubServer
import com.ixrenix.manager.R
import com.ixrenix.manager.ui.CashOutActivity
import com.ixrenix.manager.ui.CashOutPage
import com.ixrenix.manager.ui.CashOutPage.rows
import com.ixrenix.manager.ui.CashOutPage.tap
import com.ixrenix.manager.ui.CashOutPage.text
import com.ixrenix.manager.ui.CashOutPage.texts
import example.GameHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class CashOutFragmentTest {
    private lateinit var page: CashOutActivity
    private val levels get() = rows(page.findViewById<RecyclerView>(R.id.rv_levels))
    private val accounts get() = rows(page.findViewById<RecyclerView>(R.id.rv_account))
    /**
     * Always the latest dialog, so after a tap that opens another dialog it refers to the new one.
     */
    private val dialog: Dialog get() = ShadowDialog.getLatestDialog()

    private fun Dialog.tap(id: Int) = window!!.decorView.tap(id)
    private fun Activity.tap(id: Int) = window.decorView.tap(id)
    /**
     * Tells which drawable resource the image was created from, for comparing selection and button
     * states.
     */
    private fun image(view: View, id: Int) = shadowOf(view.findViewById<ImageView>(id).drawable).createdFromResId
    /**
     * The pay platform the local store holds as selected.
     */
    private fun platform() = LocalDataStore.selectPayPlatform(LocalDataStore.getLocalData(), null)

    @Test
    fun withdrawBindsTheAccountAppliesAndPollsToTheFailedDialog() {
        page = CashOutPage.open("coins-tab", sim = "id")
        // Indonesia's levels; the new-user 100 coins afford 1000 IDR (0.1 coin each), not 10000
        assertEquals(listOf("Rp 1000.0", "Rp 10000.0", "Rp 100000.0"), levels.map { text(it, R.id.ts_tv_level) })
        val tip = page.findViewById<View>(R.id.ts_view_level_tip)
        assertEquals(View.GONE, tip.visibility)
        // The 10000 level costs 1000 coins, more than the 100-coin balance, so the tip shows.
        levels[1].tap()
        assertEquals(View.VISIBLE, tip.visibility)
        // The shortfall is the cost minus the balance: 1000 - 100 = 900.
        val need = page.findViewById<TextView>(R.id.ts_tv_need_coin).text as Spanned
        assertEquals("This amount costs 1000 coins. You need 900 more coins.", need.toString())
        // Exactly the two numbers are colored, and in this order.
        assertEquals(listOf("1000", "900"), need.getSpans(0, need.length, ForegroundColorSpan::class.java)
            .map { need.substring(need.getSpanStart(it), need.getSpanEnd(it)) })

        // Indonesia's wallets; the check icon selects one and keeps it
        assertEquals(listOf("DANA", "OVO"), accounts.map { text(it, R.id.ts_tv_platfrom) })
        assertEquals(page.getString(R.string.ts_need_bind), text(accounts[0], R.id.ts_tv_account))
        // Tapping a check icon selects that wallet and unchecks the other; the store keeps the
        // last one tapped.
        accounts[1].tap(R.id.ts_iv_check)
        assertEquals(listOf(R.mipmap.ic_pay_uncheck, R.mipmap.ic_pay_check), accounts.map { image(it, R.id.ts_iv_check) })
        assertEquals("OVO", platform())
        accounts[0].tap(R.id.ts_iv_check)
        assertEquals("DANA", platform())

        // The 10000 level is still selected and unaffordable, so the click brings up the alert.
        page.tap(R.id.ts_btn_cash_out)
        assertTrue(dialog is CashOutAlertDialog)
        dialog.tap(R.id.ts_btn_close)
        // The 1000 level costs the whole balance and hides the tip, but DANA has no account yet,
        // so the bind tip comes up.
        levels[0].tap()
        assertEquals(View.GONE, tip.visibility)
        page.tap(R.id.ts_btn_cash_out)
        assertTrue(dialog is BindTipDialog)
        // The bind tip's modify button opens the account editor for the selected wallet.
        dialog.tap(R.id.ts_btn_modify)
        val edit = dialog as AccountEditDialog
        assertEquals("DANA", edit.account.target_org)
        // 5 digits: the server takes the account, DANA's provider rejects it at payment
        edit.findViewById<EditText>(R.id.ts_et_account)!!.setText("12345")
        edit.tap(R.id.ts_btn_modify)
        // Waits for both the editor to close and the row to show the new number.
        GameHost.await("the bound account") { !edit.isShowing && text(accounts[0], R.id.ts_tv_account) == "12345" }

        // The toast count before the click; a higher count marks the apply's outcome.
        val toasts = ShadowToast.shownToastCount()
        page.findViewById<View>(R.id.ts_btn_cash_out).performClick()
        // runUntil returns whether the loading window was on screen; the string labels the
        // assertion.
        assertTrue("the loading window", runUntil { ShadowToast.shownToastCount() > toasts })
        assertEquals(page.getString(R.string.ts_success), ShadowToast.getTextOfLatestToast())
        assertTrue(LocalDataStore.getApplyId(LocalDataStore.getLocalData()).isNotEmpty())
        // A running poller future means the check of the new apply is under way.
        assertTrue(CashPoller.instance.future?.isDone == false)
        GameHost.await("the failed dialog") { dialog is WithdrawFailedDialog }
        assertTrue(dialog.isShowing && page.getString(R.string.ts_fail_withdraw) in texts(dialog.window!!.decorView))
        // The failure clears the stored apply id.
        assertEquals("", LocalDataStore.getApplyId(LocalDataStore.getLocalData()))
    }

    @Test
    fun paidWithdrawToTheCheckedWalletEndsInTheRatingPopup() {
        // An account bound in an earlier session
        stubServer("coins-paid", "user_account/upsert", "target_org" to "OVO", "account_no" to "081234567890", "fullname" to "")
        page = CashOutPage.open("coins-paid", sim = "id")
        // Waits until both wallets are listed and the OVO row shows the number bound before the
        // page opened.
        GameHost.await("the bound account") { accounts.size == 2 && text(accounts[1], R.id.ts_tv_account) == "081234567890" }
        accounts[1].tap(R.id.ts_iv_check)
        page.tap(R.id.ts_btn_cash_out)
        GameHost.await("the rating popup") { ShadowDialog.getLatestDialog() is ScoreGuideDialog }
        assertEquals(page.getString(R.string.ts_success), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theServersRefusalShowsItsMessage() {
        stubServer("coins-refused", "user_account/upsert", "target_org" to "DANA", "account_no" to "0812345678", "fullname" to "")
        page = CashOutPage.open("coins-refused", sim = "id")
        GameHost.await("the bound account") { text(accounts[0], R.id.ts_tv_account) == "0812345678" }
        accounts[0].tap(R.id.ts_iv_check)
        // Meanwhile the balance and the level went to another apply: the page still offers them
        stubServer("coins-refused", "coin_withdraw/apply", "apply_id" to "elsewhere", "level_code" to "ID_1000", "target_org" to "DANA", country = "ID")
        page.tap(R.id.ts_btn_cash_out)
        GameHost.await("the server's refusal") { ShadowToast.getTextOfLatestToast() == "This withdraw level is used up" }
        // A refused apply leaves no apply id stored.
        assertEquals("", LocalDataStore.getApplyId(LocalDataStore.getLocalData()))
    }

    @Test
    fun levelSelectionAndAffordability() {
        page = CashOutPage.open("coins-levels", sim = "id")
        val tip = page.findViewById<View>(R.id.ts_view_level_tip)
        fun button() = image(page.window.decorView, R.id.iv_check)
        // The first level is selected; it costs exactly the balance, so it is affordable
        assertEquals(R.mipmap.bg_btn_withdraw, button())
        assertEquals(View.GONE, tip.visibility)
        levels[2].tap()
        assertEquals(R.mipmap.bg_btn_un_withdraw, button())
        assertEquals(listOf(R.mipmap.bg_level_uncheck, R.mipmap.bg_level_uncheck, R.mipmap.bg_level_check), levels.map { image(it, R.id.ts_iv_bg) })
        // Rp 100000 costs 10000 coins: 10000 - 100 = 9900 more are needed.
        assertEquals("This amount costs 10000 coins. You need 9900 more coins.", text(page.window.decorView, R.id.ts_tv_need_coin))
        levels[0].tap()
        assertEquals(View.GONE, tip.visibility)
        assertEquals(R.mipmap.bg_btn_withdraw, button())
        levels[1].tap()
        // Short of coins: the alert's confirm closes the page
        page.tap(R.id.ts_btn_cash_out)
        // On the short-of-coins alert, the button with id ts_btn_modify dismisses the dialog and
        // finishes the page.
        dialog.tap(R.id.ts_btn_modify)
        assertTrue(!dialog.isShowing && page.isFinishing)
    }

    /** Runs the main looper a task at a time until [done]; tells whether the loading window was on screen meanwhile. */
    private fun runUntil(done: () -> Boolean): Boolean {
        val looper = shadowOf(Looper.getMainLooper())
        val windows = Shadow.extract<ShadowWindowManagerImpl>(page.windowManager)
        val end = System.currentTimeMillis() + 15_000
        var loading = false
        while (!done()) {
            // When no task is queued, a short sleep gives background threads time to post their
            // results.
            if (looper.isIdle) Thread.sleep(5) else looper.runOneTask()
            // Every attached window is searched for the loading text after each step; one sighting
            // is enough.
            loading = loading || windows.views.any { page.getString(R.string.ts_loading) in texts(it) }
            // Throws IllegalStateException once 15 seconds pass without done turning true.
            check(System.currentTimeMillis() < end) { "Timed out waiting for the apply" }
        }
        return loading
    }
}
