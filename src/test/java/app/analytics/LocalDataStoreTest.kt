/*
 * Checks LocalDataStore's per-day counters against the SDK clock, which each test moves by giving
 * AdTimeStore a server time some days ahead. The keep-days count rises once for each new day
 * reached, whatever the gap. The signed-day total grows on every markTodaySigned, even twice in
 * one day.
 */
package app.analytics

import androidx.test.core.app.ApplicationProvider
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LocalDataStoreTest {
    /**
     * One day in millis: 24 × 3,600,000 = 86,400,000.
     */
    private val day = 24 * 3_600_000L

    // Moves the SDK's clock (as a server time sync does) to a later day.
    private fun daysLater(days: Int) = AdTimeStore.instance.updateServerTime(System.currentTimeMillis() + days * day)

    // Each test starts today, with an empty store.
    @Before
    fun today() {
        // MMKV must be initialised before LocalDataStore reads its store.
        MMKV.initialize(ApplicationProvider.getApplicationContext())
        daysLater(0)
    }

    @Test
    fun keepDaysCountEachNewDayOnce() {
        val data = LocalDataStore.localData
        // A second call on the same day returns the same count.
        assertEquals(1, LocalDataStore.updateKeepDays(data))
        assertEquals(1, LocalDataStore.updateKeepDays(data))
        daysLater(1)
        assertEquals(2, LocalDataStore.updateKeepDays(data))
        // A gap of several days still counts one.
        daysLater(5)
        assertEquals(3, LocalDataStore.updateKeepDays(data))
    }

    @Test
    fun signStateIsPerDayWhileSignedDaysGrowOnEveryMark() {
        val data = LocalDataStore.localData
        assertFalse(LocalDataStore.isTodaySigned(data))
        LocalDataStore.markTodaySigned(data)
        assertTrue(LocalDataStore.isTodaySigned(data))
        LocalDataStore.markTodaySigned(data)
        // Two marks on one day give two signed days, although the sign state is per day only.
        assertEquals(2, LocalDataStore.getSignedDays(data))
        daysLater(1)
        // The new day clears today's sign state but not the running total.
        assertFalse(LocalDataStore.isTodaySigned(data))
        assertEquals(2, LocalDataStore.getSignedDays(data))
    }
}
