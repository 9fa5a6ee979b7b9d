/*
 * Checks that the feedback page's email button opens a chooser that wraps a mail intent. The page
 * is reached the way a player reaches it, from the cash-out page's feedback button.
 */
package com.ixrenix.manager.ui.feedback

import android.content.Intent
import android.view.View
import com.ixrenix.manager.R
import com.ixrenix.manager.ui.CashOutPage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FeedBackActivityTest {

    @Test
    fun emailButtonStartsTheMailChooser() {
        val page = CashOutPage.open("feedback-email")
        page.findViewById<View>(R.id.ts_btn_feedback).performClick()
        // Nothing launches activities here, so the intent that the cash-out page started is built
        // into a FeedBackActivity with Robolectric.
        val feedback = Robolectric.buildActivity(FeedBackActivity::class.java, shadowOf(page).nextStartedActivity).setup().get()

        feedback.findViewById<View>(R.id.ts_btn_email).performClick()
        val chooser = shadowOf(feedback).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser carries the mail intent in EXTRA_INTENT. This typed getParcelableExtra
        // overload needs API 33 or later.
        val mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        // A mailto URI with the support address, and the complaint string from resources as the
        // subject.
        assertEquals("mailto:support@mail.example", mail.dataString)
        assertEquals(feedback.getString(R.string.ts_feedback_complaint), mail.getStringExtra(Intent.EXTRA_SUBJECT))
        val events = CashOutPage.events()
        assertTrue(events.toString(), events.containsAll(listOf("feedback_click", "feedback_email")))
    }
}
