/*
 * Opens the cash-out page through CashOutPage.open, which starts the app and waits for the
 * server's coin levels. It then checks the balance text per tab, the record and feedback buttons,
 * and the timed withdraw guide. The main looper is idled after each tab click, so the pager move
 * and the balance update have run before the checks. The guide is reached by advancing the paused
 * main looper's clock.
 */
package com.ixrenix.manager.ui

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import app.payment.WithdrawGuideDialog
import com.ixrenix.manager.R
import com.ixrenix.manager.ui.CashOutPage.events
import com.ixrenix.manager.ui.feedback.FeedBackActivity
import com.ixrenix.manager.ui.record.RecordActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class CashOutActivityTest {

    @Test
    fun cashOutPageShowsBalancePerTabButtonsAndTheGuide() {
        // pageType 2: the coins tab, and the withdraw guide 10 s later
        val page = CashOutPage.open("cash-out-page", pageType = 2)
        val balance = page.findViewById<TextView>(R.id.tv_balance)
        val pager = page.findViewById<ViewPager2>(R.id.view_page)
        // The server's new-user 100 coins at its 1000 coins per USD
        assertEquals(0, pager.currentItem)
        // 100 coins at 1000 per USD gives 0.1, shown after the ≈ sign.
        assertEquals("100 \u2248 \$0.1", balance.text.toString())

        page.findViewById<View>(R.id.view_tab1).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, pager.currentItem)
        // The second tab holds 0, shown as $0 with no decimals.
        assertEquals("0 \u2248 \$0", balance.text.toString())
        page.findViewById<View>(R.id.view_tab0).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, pager.currentItem)
        assertEquals("100 \u2248 \$0.1", balance.text.toString())

        page.findViewById<View>(R.id.ts_btn_record).performClick()
        assertEquals(RecordActivity::class.java.name, shadowOf(page).nextStartedActivity.component!!.className)
        page.findViewById<View>(R.id.ts_btn_feedback).performClick()
        assertEquals(FeedBackActivity::class.java.name, shadowOf(page).nextStartedActivity.component!!.className)

        // Nine seconds is short of the 10 s delay, so no guide appears yet. One more second
        // reaches 10 s and shows it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9))
        assertFalse(ShadowDialog.getLatestDialog() is WithdrawGuideDialog)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val guide = ShadowDialog.getLatestDialog()
        assertTrue(guide is WithdrawGuideDialog && guide.isShowing)
        // The start button logs the click and guide events, closes the dialog and finishes the
        // page.
        guide.findViewById<View>(R.id.btn_start).performClick()
        assertTrue(events().containsAll(listOf("withdraw_guide_dialog_show", "withdraw_guide_dialog_click", "new_guide_withdraw")))
        assertFalse(guide.isShowing)
        assertTrue(page.isFinishing)
    }
}
