package app.analytics

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The SDK's clock: device time corrected by the offset to the server's clock, which
 * TimeSyncInterceptor reports from each reply. Until a reply arrives the offset is 0.
 */
class AdTimeStore private constructor() {
    @Volatile
    private var offset = 0L

    /**
     * The corrected time of the last server sync, or of the SDK start before the first one. The ad
     * policy counts shows over the day that holds it.
     */
    @Volatile
    private var startTime = System.currentTimeMillis()

    fun updateServerTime(serverMillis: Long) {
        offset = serverMillis - System.currentTimeMillis()
        startTime = serverMillis
    }

    // Corrected epoch millis.
    fun currentTime(): Long = System.currentTimeMillis() + offset

    fun getNowTime(): Long = currentTime()

    fun getStartTime(): Long = startTime

    // Today's date as yyyyMMdd (device time zone), the suffix of the daily store keys.
    fun today(): String = SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(Date(currentTime()))

    companion object {
        @JvmField
        val instance = AdTimeStore()

        fun getInstance() = instance
    }
}
