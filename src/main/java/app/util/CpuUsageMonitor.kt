package app.util

import java.io.File

object CpuUsageMonitor {
    // The highest clock of CPU 0 in kHz, or 0 when the kernel does not expose it.
    fun getCpuFrequency(): Long = try {
        File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq").readText().trim().toLong()
    } catch (e: Exception) {
        0L
    }
}
