/*
 * Drives AccountEditDialog on the cash-out page. It checks which wallets need a full name, which
 * empty inputs are refused with a toast, and what a save sends to the server. Each test opens the
 * page for its own device id, so server account lists stay apart, and saves are checked by
 * fetching that list again. A helper types both fields, clicks modify, drains the main looper and
 * returns the latest toast.
 */
package app.payment

import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.reward.PaymentAccountRefresher.PaymentAccountFetcher
import com.ixrenix.manager.R
import com.ixrenix.manager.arch.api.bean.PaymentAccount
import com.ixrenix.manager.ui.CashOutActivity
import com.ixrenix.manager.ui.CashOutPage
import com.ixrenix.manager.ui.CashOutPage.rows
import com.ixrenix.manager.ui.CashOutPage.text
import example.GameHost
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class AccountEditDialogTest {
    private lateinit var page: CashOutActivity

    /**
     * The returned text is the latest toast, which may be one left from an earlier step when this
     * save shows none.
     */
    private fun AccountEditDialog.save(account: String, fullName: String): String? {
        findViewById<EditText>(R.id.ts_et_account)!!.setText(account)
        findViewById<EditText>(R.id.ts_et_full_name)!!.setText(fullName)
        findViewById<View>(R.id.ts_btn_modify)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return ShadowToast.getTextOfLatestToast()
    }

    private fun AccountEditDialog.fullNameShown() = findViewById<View>(R.id.ts_et_full_name)!!.visibility == View.VISIBLE
    /**
     * Blocks on the IO dispatcher for the server's saved accounts; data!! fails the test if the
     * fetch returns none.
     */
    private fun serverAccounts() = runBlocking(Dispatchers.IO) { PaymentAccountFetcher.fetch(false, mutableMapOf()).data!! }

    @Test
    fun mayaAccountIsSavedFromTheList() {
        // With a ph SIM, the page lists a single wallet row, MAYA.
        page = CashOutPage.open("account-maya", sim = "ph")
        val row = rows(page.findViewById<RecyclerView>(R.id.rv_account)).single()
        assertEquals("MAYA", text(row, R.id.ts_tv_platfrom))
        // Tapping the row opens the edit dialog for that wallet.
        row.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AccountEditDialog
        assertEquals("MAYA", text(dialog.window!!.decorView, R.id.ts_tv_platform))
        assertTrue(dialog.fullNameShown())

        // The account is checked before the full name, so with both empty the account message
        // shows.
        assertEquals(page.getString(R.string.ts_account_not_null), dialog.save("", ""))
        // With an account typed, the empty full name is refused next and the dialog stays open.
        assertEquals(page.getString(R.string.ts_full_name_not_null), dialog.save("09171234567", ""))
        assertTrue(dialog.isShowing)
        dialog.save("09171234567", "Juan Cruz")
        // The save waits on the server: the dialog closes and the row shows the new account only
        // after the reply.
        GameHost.await("the saved account") { !dialog.isShowing && text(row, R.id.ts_tv_account) == "09171234567" }
        assertEquals(page.getString(R.string.ts_success), ShadowToast.getTextOfLatestToast())
        val saved = serverAccounts().single()
        assertEquals(listOf("MAYA", "09171234567", "Juan Cruz"), listOf(saved.target_org, saved.account_no, saved.fullname))
    }

    @Test
    fun emptyAccountIsRefusedAndPagbankSavesWithoutFullName() {
        page = CashOutPage.open("account-rules", sim = "ph")
        // Builds the dialog straight from an account with only target_org set, bypassing the list.
        fun edit(org: String) = AccountEditDialog(page, PaymentAccount(target_org = org)).apply { show() }
        val dana = edit("DANA")
        // DANA hides the full-name field, so only the account is checked.
        assertFalse(dana.fullNameShown())
        assertEquals(page.getString(R.string.ts_account_not_null), dana.save("", ""))
        assertTrue(dana.isShowing)

        val pagbank = edit("PAGBANK")
        assertTrue(pagbank.fullNameShown())
        // PAGBANK shows the full-name field yet saves with it empty, and the server stores an
        // empty fullname.
        pagbank.save("12345678", "")
        GameHost.await("the saved account") { !pagbank.isShowing }
        assertEquals(listOf("PAGBANK" to ""), serverAccounts().map { it.target_org to it.fullname })
    }
}
