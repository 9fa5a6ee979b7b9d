package app.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Date text and day arithmetic on epoch millis, in the device time zone. A new SimpleDateFormat is
 * made per call because it is not thread safe.
 */
object DateFormatter {
    private const val DATE = "yyyy-MM-dd"
    private const val TIME = "yyyy-MM-dd HH:mm:ss"

    // Date only, e.g. "2024-05-01".
    fun formatDate(millis: Long): String = SimpleDateFormat(DATE, Locale.ENGLISH).format(Date(millis))

    // Parses a formatDate string back to the millis of that day's 00:00.
    fun toTimeMillis(date: String): Long = SimpleDateFormat(DATE, Locale.ENGLISH).parse(date)!!.time

    // 00:00:00.000 of the day that holds millis.
    fun startOfDay(millis: Long): Long = Calendar.getInstance().apply {
        timeInMillis = millis
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    // Date and time, e.g. "2024-05-01 13:45:10".
    fun formatTime(millis: Long): String = SimpleDateFormat(TIME, Locale.ENGLISH).format(Date(millis))
}
