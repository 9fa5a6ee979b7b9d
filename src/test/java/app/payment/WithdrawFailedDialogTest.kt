/*
 * Drives the withdraw-failed dialog end to end against the stub server. An account number is bound
 * on the server first, a withdraw is made from the cash-out page, and the failed dialog appears
 * over the records page; then two more rejected withdraws are made straight on the server, each
 * before a fresh cash-out page is built. Every step waits through GameHost.await on state the app
 * or the server exposes. After each dialog shows, tipsReturned waits until the server's
 * need_returned_tips flag reads false.
 */
package app.payment

import android.view.View
import android.widget.TextView
import app.analytics.LocalDataStore
import app.reward.WalletViewModelHolder
import com.ixrenix.manager.R
import com.ixrenix.manager.ui.CashOutActivity
import com.ixrenix.manager.ui.CashOutPage
import com.ixrenix.manager.ui.record.RecordActivity
import example.GameHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class WithdrawFailedDialogTest {

    @Test
    fun failedWithdrawDialogLeadsBackToCashOutOrJustCloses() {
        // One device id for every stub call and for the page, so the account bound on the server
        // is the one the page loads.
        val device = "withdraw-failed"
        // An account number CASHAPP's provider rejects, bound in an earlier session.
        stubServer(device, "user_account/upsert", "target_org" to "CASHAPP", "account_no" to "123", "fullname" to "")
        val page = CashOutPage.open(device)
        // The withdraw click below runs with this account already in the wallet's list.
        GameHost.await("the bound account") { WalletViewModelHolder.getInstance().paymentAccounts.value!!.any { it.account_no == "123" } }
        // The safe cast gives null while the latest dialog is of another type, so awaits on it
        // keep polling instead of failing on a cast.
        fun dialog() = ShadowDialog.getLatestDialog() as? WithdrawFailedDialog
        // Polls the server's coin_withdraw/get_data until need_returned_tips is false; the dialog
        // is already showing whenever this is called.
        fun tipsReturned() = GameHost.await("got_returned_tips") {
            !stubServer(device, "coin_withdraw/get_data")!!.get("need_returned_tips").asBoolean
        }

        // The player withdraws and opens the records; the poller's check_record answers
        // INVALID_ACCOUNT: the dialog shows over the records, and confirm opens the cash-out page.
        page.findViewById<View>(R.id.ts_btn_cash_out).performClick()
        // A non-empty stored apply id marks that the app's apply went through before the records
        // are opened.
        GameHost.await("the withdraw applied") { LocalDataStore.getApplyId(LocalDataStore.getLocalData()).isNotEmpty() }
        page.findViewById<View>(R.id.ts_btn_record).performClick()
        // The records activity is built from the intent the record button started, so the poller's
        // dialog comes up while it is the current page.
        val records = Robolectric.buildActivity(RecordActivity::class.java, shadowOf(page).nextStartedActivity).setup().get()
        GameHost.await("the failed dialog") { dialog()?.isShowing == true }
        // Kept, because later calls to dialog() return whichever dialog is latest.
        val polled = dialog()!!
        assertEquals(page.getString(R.string.ts_fail_withdraw), polled.findViewById<TextView>(R.id.ts_tv_content).text)
        tipsReturned()
        polled.findViewById<View>(R.id.ts_btn_confirm).performClick()
        assertFalse(polled.isShowing)
        // Confirm starts the cash-out activity from the records page, with pageType 0 where the
        // sign tests pass 1.
        val reopen = shadowOf(records).nextStartedActivity
        assertEquals(CashOutActivity::class.java.name, reopen.component!!.className)
        assertEquals(0, reopen.getIntExtra("pageType", -1))

        // Rejected withdraws checked while the app was away: the cash-out page's coin config says
        // need_returned_tips. On that page confirm opens no second one, and close only dismisses.
        for (button in listOf(R.id.ts_btn_confirm, R.id.ts_btn_close)) {
            // The previous round's dialog; the await below accepts only a different instance, so a
            // still-referenced old dialog cannot satisfy it.
            val before = dialog()
            // The button id in the apply id gives each round its own apply.
            serverWithdraw(device, "123", "away-$button")
            val again = Robolectric.buildActivity(CashOutActivity::class.java, reopen).setup().get()
            GameHost.await("the returned-tips dialog") { dialog().let { it !== before && it?.isShowing == true } }
            tipsReturned()
            dialog()!!.findViewById<View>(button).performClick()
            // Either button dismisses the dialog, and the assertion after it checks that neither
            // starts an activity.
            assertFalse(dialog()!!.isShowing)
            assertNull(shadowOf(again).nextStartedActivity)
        }
        // Three dialogs are clicked in all, and the test expects exactly two of these events.
        assertEquals(2, CashOutPage.events().count { it == "withdraw_failed_dialog_click" })
    }
}
