/*
 * Checks the rating popup that RewardManager.showStartupPopup raises over the game. It covers the
 * submit button's state, the five-star path to the in-app review with a store fallback, the stored
 * conditions under which the popup shows, and its closing with the game activity. A helper counts
 * the shown dialogs before the call and returns the first new one after draining the main looper.
 * Each test starts the app for its own device id.
 */
package app.payment

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.RatingBar
import app.analytics.LocalDataStore
import app.reward.RewardManager
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.ixrenix.manager.R
import example.GameActivity
import example.GameHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ScoreGuideDialogTest {

    /** The dialog RewardManager.showStartupPopup shows, or null when it shows none. */
    private fun startupPopup(): ScoreGuideDialog? {
        // Counting first makes dialogs from earlier calls ignored; casting a missing dialog gives
        // null when nothing new shows.
        val before = ShadowDialog.getShownDialogs().size
        RewardManager.showStartupPopup()
        shadowOf(Looper.getMainLooper()).idle()
        return ShadowDialog.getShownDialogs().drop(before).firstOrNull() as ScoreGuideDialog?
    }

    @Test
    fun ratingEnablesSubmitWhichThanksAndCloses() {
        GameHost.startApp("score-submit")
        GameHost.openGame()
        val dialog = startupPopup()!!
        val submit = dialog.findViewById<View>(R.id.btn_submit)
        // Submit stays disabled until a star rating is set.
        assertFalse(submit.isEnabled)
        dialog.findViewById<RatingBar>(R.id.stars).rating = 3f
        assertTrue(submit.isEnabled)
        // A three-star rating submits as feedback: the dialog closes and the thank-you toast
        // shows.
        submit.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
        assertEquals(dialog.context.getString(R.string.ts_feedback_submit), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun fiveStarsRequestTheReviewThenFallBackToTheStore() {
        GameHost.startApp("score-five")
        val game = GameHost.openGame()
        val dialog = startupPopup()!!
        dialog.findViewById<RatingBar>(R.id.stars).rating = 5f
        // Setting five stars asks for the in-app review right away, before any click, and logs
        // rate_click_5.
        assertTrue(dialog.reviewRequested)
        assertTrue(Firebase.analytics.loggedEvents.any { it.name == "rate_click_5" })
        dialog.findViewById<View>(R.id.btn_submit).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // With five stars, submit neither closes the dialog nor shows a toast.
        assertTrue(dialog.isShowing)
        assertNull(ShadowToast.getLatestToast())

        // Under Robolectric the review flow fails (no official Play Store) and no review sheet
        // pauses the game, so after 1.5 s the store page opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400))
        assertNull(shadowOf(game).peekNextStartedActivity())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val store = shadowOf(game).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=${game.packageName}", store.dataString)
        // The intent names the store app's package and carries a market URI for this app.
        assertEquals("com.android.vending", store.`package`)
    }

    @Test
    fun startupPopupShowsOnlyWhileItsConditionsHold() {
        GameHost.startApp("score-conditions")
        GameHost.openGame()
        val data = LocalDataStore.getLocalData()
        // Marking the review done stops the popup.
        LocalDataStore.completeCore(data, true)
        assertNull("the review is done", startupPopup())
        LocalDataStore.completeCore(data, false)
        // pop_count_core counts pops on earlier days: 4 blocks the popup, while 3 lets one more
        // show.
        data.putInt("pop_count_core", 4)
        assertNull("four pops on earlier days", startupPopup())
        data.putInt("pop_count_core", 3)
        startupPopup()!!.dismiss()
        // Showing the popup raises the total from 3 to 4 and today's count to 1.
        assertEquals(listOf(4, 1), listOf(LocalDataStore.getPopCount(data, true), LocalDataStore.getDailyPopCount(data)))
        data.putInt("pop_count_core", 0)
        // Even with the total back at 0, today's count of 1 stops a second popup today.
        assertNull("already shown today", startupPopup())
    }

    // The game finishing with the popup up closes it, and its activity callbacks with it.
    @Test
    fun popupClosesWithItsActivity() {
        GameHost.startApp("score-destroy")
        // Built through Robolectric so the test can drive the activity's lifecycle itself.
        val game = Robolectric.buildActivity(GameActivity::class.java).setup()
        val dialog = startupPopup()!!
        game.get().finish()
        // Destroying the game activity dismisses the popup.
        game.pause().stop().destroy()
        assertFalse(dialog.isShowing)
    }
}
