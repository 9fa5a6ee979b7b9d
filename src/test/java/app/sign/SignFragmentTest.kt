/*
 * Checks the sign tab of the cash-out page: the seven-day strip, the day's tasks with their
 * progress, claiming them, and refilling the tab after its fragment's view is recreated. Each test
 * opens the page for its own device, and play first reports a finished level, special elements and
 * rewarded videos to the SDK. The row getters read the RecyclerViews again on every use, so
 * assertions see the rows as they are after each claim.
 */
package app.sign

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.analytics.LocalDataStore
import app.model.GameEvent
import com.ixrenix.manager.R
import com.ixrenix.manager.TSCoinSDK
import com.ixrenix.manager.RewardCounter
import com.ixrenix.manager.ui.CashOutActivity
import com.ixrenix.manager.ui.CashOutPage
import com.ixrenix.manager.ui.CashOutPage.events
import com.ixrenix.manager.ui.CashOutPage.rows
import com.ixrenix.manager.ui.CashOutPage.tap
import com.ixrenix.manager.ui.CashOutPage.text
import example.GameHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class SignFragmentTest {
    private lateinit var page: CashOutActivity
    /**
     * Getters, not stored lists, since rows can be rebound after a claim.
     */
    private val days get() = rows(page.findViewById<RecyclerView>(R.id.rv_sign))
    private val tasks get() = rows(page.findViewById<RecyclerView>(R.id.rv_task))
    /**
     * Read from the store on each use, so checks after a claim see its writes.
     */
    private val store get() = LocalDataStore.getLocalData()

    private fun shown(row: View, id: Int) = row.findViewById<View>(id).visibility == View.VISIBLE
    private fun progress() = tasks.map { text(it, R.id.ts_tv_task_name) + " " + text(it, R.id.ts_tv_progress) }
    private fun claim(row: View) = row.tap(R.id.ts_btn_to_received)

    // The game's day so far: a level, [fragments] special elements, [videos] rewarded videos
    private fun play(fragments: Int, videos: Int) {
        TSCoinSDK.finishGameLevel(1)
        TSCoinSDK.addFragments(fragments)
        // Each video waits for its single reward before the next one starts, so the day's count is
        // exact.
        repeat(videos) {
            val video = RewardCounter()
            TSCoinSDK.showRewardVideo(1, video)
            GameHost.await("the rewarded video") { video.rewards == 1 }
        }
    }

    @Test
    fun claimingAllTasksSignsTodayAndAdvancesTheStrip() {
        // pageType 1 opens the page on the sign tab, whose strip and task lists are read below.
        page = CashOutPage.open("sign-all", pageType = 1) { play(fragments = 3, videos = 1) }
        assertEquals(listOf("1", "2", "3", "4", "5", "6", "7"), days.map { text(it, R.id.ts_tv_sign_day) })
        assertTrue(days.none { shown(it, R.id.ts_iv_sign) })
        assertEquals("Checked in on 0 days", text(page.window.decorView, R.id.ts_tv_singed_content))
        // Day 1 of the server's signin_task: 1 level, 3 special elements, 1 video
        assertEquals(listOf("Finish 1 levels 1/1", "Open a gift box 3/3", "Watch 1 videos 1/1"), progress())

        // Two of the three claims leave the day unsigned; the third signs it.
        tasks.take(2).forEach { claim(it) }
        assertFalse(LocalDataStore.isTodaySigned(store))
        claim(tasks[2])
        assertTrue(tasks.all { shown(it, R.id.ts_btn_complete) })
        assertTrue(LocalDataStore.isTodaySigned(store))
        assertEquals(1, LocalDataStore.getSignedDays(store))
        // Only day 1 of the strip gets its sign mark.
        assertEquals(listOf(true, false), days.take(2).map { shown(it, R.id.ts_iv_sign) })
        assertTrue(events().containsAll(listOf("daily_task_completed", "daily_task_completed_all")))
    }

    @Test
    fun claimIsRefusedUntilTheCountIsReached() {
        page = CashOutPage.open("sign-rules", pageType = 1) { play(fragments = 2, videos = 0) }
        assertEquals(listOf("Finish 1 levels 1/1", "Open a gift box 2/3", "Watch 1 videos 0/1"), progress())
        // Only a task whose count is reached shows the receive button; the others show the go
        // button.
        assertEquals(listOf(true, false, false), tasks.map { shown(it, R.id.ts_btn_to_received) })
        assertEquals(listOf(false, true, true), tasks.map { shown(it, R.id.ts_btn_to_finish) })
        // The video's claim checks today's rewarded videos itself
        claim(tasks[2])
        // The refused claim leaves the video task undone and its complete mark hidden.
        assertFalse(LocalDataStore.isTaskDone(store, GameEvent.REWARD_AD, 1))
        assertFalse(shown(tasks[2], R.id.ts_btn_complete))
        claim(tasks[0])
        assertTrue(LocalDataStore.isTaskDone(store, GameEvent.FINISH_LEVEL, 1))
        // One claimed task does not sign the day.
        assertFalse(LocalDataStore.isTodaySigned(store))
        // "Go" sends the player back to the game
        tasks[1].findViewById<View>(R.id.ts_btn_to_finish).performClick()
        assertTrue(page.isFinishing)
    }

    // The tab's view made again (its fragment detached and attached) gets its lists and text.
    @Test
    fun recreatedViewIsFilledAgain() {
        page = CashOutPage.open("sign-again", pageType = 1)
        // single fails unless exactly one SignFragment is attached.
        val sign = page.supportFragmentManager.fragments.single { it is SignFragment }
        // commitNow runs each transaction at once, so the view is destroyed and made again before
        // requireView reads it.
        page.supportFragmentManager.beginTransaction().detach(sign).commitNow()
        page.supportFragmentManager.beginTransaction().attach(sign).commitNow()
        val view = sign.requireView()
        assertNotNull(view.findViewById<RecyclerView>(R.id.rv_task).adapter)
        assertEquals("Checked in on 0 days", text(view, R.id.ts_tv_singed_content))
    }
}
