/*
 * Checks the withdraw record list in two ways. End to end, it opens the record page from the
 * cash-out page before and after withdrawals made on the stub server. Directly, it binds
 * RecordAdapter rows for a set of status codes. Each opening builds a fresh RecordActivity from
 * the intent the button just started, so the second opening loads records that the first could not
 * see.
 */
package com.ixrenix.manager.ui.record

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import androidx.recyclerview.widget.RecyclerView
import app.payment.serverWithdraw
import com.ixrenix.manager.R
import com.ixrenix.manager.arch.api.bean.CoinRecord
import com.ixrenix.manager.ui.CashOutPage
import example.GameHost
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import t.RecordAdapter

@RunWith(RobolectricTestRunner::class)
class RecordActivityTest {

    @Test
    fun recordButtonListsTheServersRecords() {
        val page = CashOutPage.open("record-list")
        // A local function, so each call clicks the button again and builds a new activity from
        // the newest started intent.
        fun openRecords(): RecordActivity {
            page.findViewById<View>(R.id.ts_btn_record).performClick()
            return Robolectric.buildActivity(RecordActivity::class.java, shadowOf(page).nextStartedActivity).setup().get()
        }

        val none = openRecords()
        // With no records the empty view shows, and the adapter holds no rows.
        GameHost.await("the empty view") { none.findViewById<View>(R.id.view_empty).visibility == View.VISIBLE }
        assertEquals(0, none.findViewById<RecyclerView>(R.id.ts_rv_list).adapter!!.itemCount)

        // A withdraw to an account number CASHAPP rejects, then a paid one: newest first.
        serverWithdraw("record-list", "123", "apply-rejected")
        serverWithdraw("record-list", "1234567890", "apply-paid")
        val records = openRecords()
        val list = records.findViewById<RecyclerView>(R.id.ts_rv_list)
        // Waits for both rows to be laid out, since findViewHolderForAdapterPosition returns only
        // holders that are bound.
        GameHost.await("two records") { list.childCount == 2 }
        assertEquals(View.GONE, records.findViewById<View>(R.id.view_empty).visibility)
        // Each row becomes its account, amount, state and reason texts, plus whether its time
        // matches the yyyy-MM-dd HH:mm:ss pattern.
        val rows = (0..1).map { i ->
            val item = list.findViewHolderForAdapterPosition(i)!!.itemView
            listOf(R.id.ts_tv_account, R.id.ts_tv_coin, R.id.ts_tv_state, R.id.ts_tv_reason)
                .map { item.findViewById<TextView>(it).text.toString() } +
                item.findViewById<TextView>(R.id.ts_tv_time).text.matches(Regex("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d")).toString()
        }
        // The paid withdraw is the newer one, so it comes first, with an empty reason.
        assertEquals(listOf("1234567890", "0.1$", "Paid", "", "true"), rows[0])
        assertEquals(listOf("123", "0.1$", "Failed, coins returned", "The CASHAPP account number is invalid", "true"), rows[1])
    }

    @Test
    fun everyStatusHasItsStateText() {
        val parent = FrameLayout(ApplicationProvider.getApplicationContext())
        // The codes -2, -1, 1, 2 and 3 each have their own branch. The codes 0 and 7 are checked
        // too, and both show Failed, as -2 does.
        val statuses = listOf(-2, -1, 1, 2, 3, 0, 7)
        val adapter = RecordAdapter(ArrayList(statuses.map {
            CoinRecord("USD", 1.0, "CASHAPP", "CASHAPP", "1234567890", "", "", "", it, 0)
        }))
        val texts = statuses.indices.map { i ->
            val holder = adapter.createViewHolder(parent, 0)
            adapter.bindViewHolder(holder, i)
            holder.stateView.text.toString()
        }
        assertEquals(listOf("Failed", "Failed, coins returned", "Under review", "Processing", "Paid", "Failed", "Failed"), texts)
    }
}
