/*
 * Chooses which of two ad groups to serve: 1 for A and 2 for B. decideAdGroup first asks
 * isInBlacklist, which returns true at once if a blacklist flag is already stored. Otherwise
 * isInBlacklist tests VPN, root, emulator and low-end hardware, then the B show limits in
 * adConfig, and stores the flag on any match. If the device is not blacklisted, decideAdGroup
 * compares the A daily and hourly show counts and the stored click sum with the adConfig limits,
 * and returns 2 on any hit without storing anything. Show counts come from AdTracker records, and
 * PolicyLauncher starts ad unit requests on IO coroutines.
 */
package ads

import android.os.Build
import android.util.Log
import app.analytics.AdTimeStore
import app.analytics.AnalyticsManager
import app.analytics.LocalDataStore
import app.reward.RewardManager
import app.reward.WalletViewModelHolder
import app.util.AdLog
import app.util.CpuUsageMonitor
import app.util.DateFormatter
import app.util.DeviceInfo
import ad.tracking.AdTracker
import com.blankj.utilcode.util.DeviceUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Locale
import kotlin.math.max

class AdDisplayPolicy {
    /**
     * getInstance hands out the companion's single AdDisplayPolicy, so every caller shares one
     * policy object.
     */
    object PolicyLauncher {
        fun getInstance() = instance

        fun launchDecision(callback: RewardedLoadAction) {
            // A fresh CoroutineScope is built for each call and not kept, so nothing here can
            // cancel the request once it has been launched.
            CoroutineScope(Dispatchers.IO).launch {
                requestSecondaryAdUnit(callback)
            }
        }

        fun launchPreload(callback: InterstitialLoadAction) {
            CoroutineScope(Dispatchers.IO).launch {
                requestPrimaryAdUnit(callback)
            }
        }
    }

    /**
     * Returns 2 when the device is blacklisted or any A limit is reached, and 1 otherwise. If
     * adConfig is null, only the blacklist decides. The checks run in the order day, hour, clicks;
     * the first one that hits logs switch_ad_day with its count and returns.
     */
    fun decideAdGroup(): Int {
        if(isInBlacklist()) {
            AdLog.logAd("黑名单返回B组")
            return 2
        }


        val adConfig = WalletViewModelHolder.getInstance().adConfig
        adConfig?.let {
            val nowTime = AdTimeStore.getInstance().getNowTime()
            // The day window starts at midnight of the stored start time, not of nowTime, and ends
            // 86,400,000 ms later. A start time of 15:30 gives the window 00:00 that day to 00:00
            // the next day, even if nowTime has passed that end.
            val startTimeOfDay = DateFormatter.startOfDay(AdTimeStore.getInstance().getStartTime())
            val endTimeOfDay = startTimeOfDay + 24 * 60 * 60 * 1000
            val showNumberOfDay =
                AdTracker.TrackerAccess.getInstance().countRecordsBetween(startTimeOfDay, endTimeOfDay)

            Log.d(
                "ad_manager",
                "A_现在时间: ${DateFormatter.formatTime(nowTime)}-当前开始时间:" +
                        "${DateFormatter.formatTime(startTimeOfDay)}-当前结束时间:" +
                        "${DateFormatter.formatTime(endTimeOfDay)}"
            )
            Log.d("ad_manager", "A_当天展示数量: $showNumberOfDay")
            // The comparison uses >=, so with show_count_1day set to 5 the group switches as soon
            // as the fifth show is recorded.
            if(showNumberOfDay >= adConfig.show_count_1day) {
                AnalyticsManager.EventLogger.logEvent(
                    "switch_ad_day",
                    mutableMapOf(
                        "show_times_1d" to showNumberOfDay.toString()
                    )
                )
                AdLog.logAd("满足当天展示返回B组")
                return 2
            }

            // The hour window is clamped to the day start, so at 00:20 it spans 00:00 to 00:20
            // rather than reaching back to 23:20 of the previous day.
            val startTimeOfLastHour = nowTime - 60 * 60 * 1000
            val showNumberOfLastHour = AdTracker.TrackerAccess.getInstance().countRecordsBetween(
                max(startTimeOfLastHour, startTimeOfDay), nowTime
            )
            Log.d(
                "ad_manager",
                "A_一小时开始时间: ${DateFormatter.formatTime(max(startTimeOfLastHour, startTimeOfDay))}" +
                        "_一小时结束时间:${DateFormatter.formatTime(nowTime)}"
            )
            Log.d("ad_manager", "A_当天最近一小时展示数量: $showNumberOfLastHour")
            if(showNumberOfLastHour >= adConfig.show_count_1h) {
                AnalyticsManager.EventLogger.logEvent(
                    "switch_ad_day",
                    mutableMapOf(
                        "show_times_1h" to showNumberOfLastHour.toString()
                    )
                )
                AdLog.logAd("满足最近一个小时展示返回B组")
                return 2
            }

            // The click sum is only read here and never reset, so once it reaches cont_click every
            // later call returns 2 until something else lowers it.
            val localAdClickNumber = LocalDataStore.getAdClickSum()
            Log.d(
                "ad_manager",
                "A_Admob/Facebook的广告当前累计：${localAdClickNumber}---线上配置:${adConfig?.cont_click}"
            )
            if(localAdClickNumber >= adConfig.cont_click) {
                AnalyticsManager.EventLogger.logEvent(
                    "switch_ad_day",
                    mutableMapOf(
                        "click_time_continuous" to localAdClickNumber.toString()
                    )
                )
                AdLog.logAd("满足连续点击返回B组")
                return 2
            }
        }
        AdLog.logAd("优先返回A组")

        // This is also reached when adConfig is null and no blacklist rule matched.
        return 1
    }

    // Once a device is put on the blacklist (VPN, root, emulator, low-end hardware or too many shows) it stays there
    private fun isInBlacklist(): Boolean {
        if (LocalDataStore.isBlacklisted()) {
            return true
        }

        val isVpn = DeviceInfo.isVpnConnected(RewardManager.instance.appContext)
        val isRooted = DeviceUtils.isDeviceRooted()
        val isEmulator = DeviceInfo.isEmulator(RewardManager.instance.appContext)
        // All three device checks run before this test, so a device that matches several of them
        // logs one block event for each reason after the flag is stored.
        if (isVpn || isRooted || isEmulator) {
            LocalDataStore.setBlacklisted(true)
            if (isVpn) {
                AnalyticsManager.EventLogger.logEvent("block_vpn")
            }
            if (isRooted) {
                AnalyticsManager.EventLogger.logEvent("block_root")
            }
            if (isEmulator) {
                AnalyticsManager.EventLogger.logEvent("block_simulator")
            }
            return true
        }

        val adDevice = WalletViewModelHolder.getInstance().adDevice
        if (adDevice != null) {
            // The frequency is divided by 1E06 and formatted to one decimal with an English
            // locale, then parsed back. For example, 1,804,800 becomes "1.8", which parses to 1.8.
            // The comma replacement keeps the parse from failing if a comma ever appears.
            val cpuFrequency = "%.1f".format(Locale.ENGLISH, CpuUsageMonitor.getCpuFrequency() / 1E06)
                .replace(",", ".")
                .toDouble()
            val totalRam = DeviceInfo.getTotalMemory()
            // A device counts as low-end only when CPU, RAM and SDK version all fall below the
            // adDevice thresholds; falling short on one or two of them is not enough.
            if (cpuFrequency < adDevice.cpu && totalRam < adDevice.ram
                && Build.VERSION.SDK_INT < adDevice.sysVersion
            ) {
                LocalDataStore.setBlacklisted(true)
                AnalyticsManager.EventLogger.logEvent("block_low")
                return true
            }
        }

        // Without an adConfig the show-count rules cannot apply, so the device stays off the
        // blacklist.
        val adConfig = WalletViewModelHolder.getInstance().adConfig ?: return false
        val nowTime = AdTimeStore.getInstance().getNowTime()
        val startTimeOfDay = DateFormatter.startOfDay(AdTimeStore.getInstance().getStartTime())
        val endTimeOfDay = startTimeOfDay + 24 * 60 * 60 * 1000
        val showNumberOfDay =
            AdTracker.TrackerAccess.getInstance().countRecordsBetween(startTimeOfDay, endTimeOfDay)

        Log.d(
            "ad_manager",
            "B_现在时间: ${DateFormatter.formatTime(nowTime)}-当前开始时间:" +
                    "${DateFormatter.formatTime(startTimeOfDay)}-当前结束时间:" +
                    "${DateFormatter.formatTime(endTimeOfDay)}"
        )
        Log.d("ad_manager", "B_当天展示数量: $showNumberOfDay")
        // The B limits are separate from the A limits. Reaching one stores the flag, so later
        // calls return at the first check and never count shows again.
        if (showNumberOfDay >= adConfig.b_show_count_1day) {
            LocalDataStore.setBlacklisted(true)
            AnalyticsManager.EventLogger.logEvent(
                "switch_ad_forever",
                mutableMapOf(
                    "show_times_1d" to showNumberOfDay.toString()
                )
            )
            AdLog.logAd("满足当天进入黑名单")
            return true
        }

        // This uses the same clamping to the day start as the A hourly check.
        val startTimeOfLastHour = max(nowTime - 60 * 60 * 1000, startTimeOfDay)
        val showNumberOfLastHour =
            AdTracker.TrackerAccess.getInstance().countRecordsBetween(startTimeOfLastHour, nowTime)
        Log.d(
            "ad_manager",
            "B_一小时开始时间: ${DateFormatter.formatTime(startTimeOfLastHour)}" +
                    "_一小时结束时间:${DateFormatter.formatTime(nowTime)}"
        )
        Log.d("ad_manager", "B_当天最近一小时展示数量: $showNumberOfLastHour")
        if (showNumberOfLastHour >= adConfig.b_show_count_1h) {
            LocalDataStore.setBlacklisted(true)
            AnalyticsManager.EventLogger.logEvent(
                "switch_ad_forever",
                mutableMapOf(
                    "show_times_1h" to showNumberOfLastHour.toString()
                )
            )
            AdLog.logAd("满足一小时进入黑名单")
            return true
        }

        // This count has no time window: it covers every show AdTracker has recorded.
        val showNumberOfAll = AdTracker.TrackerAccess.getInstance().countAllRecords()
        if (showNumberOfAll >= adConfig.b_show_count_all) {
            LocalDataStore.setBlacklisted(true)
            AnalyticsManager.EventLogger.logEvent(
                "switch_ad_forever",
                mutableMapOf(
                    "show_times_all" to showNumberOfAll.toString()
                )
            )
            AdLog.logAd("满足累计展示进入黑名单")
            return true
        }
        return false
    }

    companion object {
        /**
         * This is the single shared instance that PolicyLauncher.getInstance returns.
         */
        val instance = AdDisplayPolicy()
    }
}
