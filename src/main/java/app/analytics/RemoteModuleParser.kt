/*
 * Reads server-side module settings, each picked from the list by its module_code, and stores the
 * results on the WalletViewModelHolder singleton. Most handlers act only when their module is
 * present and remoteEnable() is true, and they decode JSON content with the shared
 * RequestSigner.gson. The sign-in handler always posts a task list, which is empty when the module
 * is missing or disabled. buildSignTasks combines that list with local sign-in progress from
 * LocalDataStore to build the current day's task rows. handleAdSwitch also decides whether a
 * returning user is put on the ad blacklist.
 */
package app.analytics

import api.client.RequestSigner
import app.model.GameEvent
import app.reward.RewardManager
import app.reward.WalletViewModelHolder
import app.util.AdLog
import com.ixrenix.manager.arch.bean.AdConfig
import com.ixrenix.manager.arch.bean.AdDevice
import com.ixrenix.manager.arch.bean.DailySignTask
import com.ixrenix.manager.arch.bean.GreenNotesExchangeRate
import com.ixrenix.manager.arch.bean.GreenNotesLevel
import com.ixrenix.manager.arch.bean.ModuleRemote
import com.ixrenix.manager.arch.bean.SignTask
import com.ixrenix.manager.arch.bean.SpecialEleLevel
import com.google.gson.reflect.TypeToken

object RemoteModuleParser {

    /**
     * Builds the daily sign-in tasks, then posts both the raw per-day list and the SignTask rows
     * derived from it.
     */
    fun handleSignInTask(moduleList: List<ModuleRemote>) {
        val taskList = mutableListOf<DailySignTask>()
        val remote = moduleList.find { it.module_code == "signin_task" }
        if (remote != null) {
            if (remote.remoteEnable()) {
                // The content is a JSON object keyed by day number, so each entry's key becomes
                // its dayIndex. A key that is not an integer makes toInt() throw.
                val taskMap = RequestSigner.gson.fromJson<HashMap<String, DailySignTask>>(
                    remote.content, object : TypeToken<HashMap<String, DailySignTask>>() {}.type
                )
                for ((index, task) in taskMap.entries) {
                    task.dayIndex = index.toInt()
                    taskList.add(task)
                }

                // HashMap entries come in no set order, so the list is sorted by dayIndex. For
                // example, keys "2","0","1" end up as days 0,1,2.
                if (taskList.size > 1) {
                    taskList.sortWith { o1: DailySignTask, o2: DailySignTask ->
                        o1.dayIndex.compareTo(o2.dayIndex)
                    }
                }
            }
            AdLog.logVerbose("signin_task:$taskList")
        }

        // This runs even when the module is missing or disabled, so observers receive an empty
        // list and an empty SignTask list.
        WalletViewModelHolder.getInstance().dailySignTasks.postValue(taskList)
        WalletViewModelHolder.getInstance().signTasks.postValue(buildSignTasks(taskList))
    }

    fun handleAdDevice(moduleList: List<ModuleRemote>) {
        val remote = moduleList.find { it.module_code == "ad_device" }
        if (remote != null && remote.remoteEnable()) {
            val adDevice = RequestSigner.gson.fromJson<AdDevice>(
                remote.content, object : TypeToken<AdDevice>() {}.type
            )
            // The holder keeps its previous AdDevice when the parsed value is null.
            if (adDevice != null) {
                WalletViewModelHolder.getInstance().adDevice = adDevice
            }
        }
    }

    fun handleGreenNotesExchangeRate(moduleList: List<ModuleRemote>) {
        val remote = moduleList.find { it.module_code == "green_notes_exchange_rate" }

        AdLog.logVerbose("green_notes_exchange_rate:$remote")
        if (remote != null && remote.remoteEnable()) {
            val greenNotesExchangeRate = RequestSigner.gson.fromJson<GreenNotesExchangeRate>(
                remote.content, object : TypeToken<GreenNotesExchangeRate>() {}.type
            )
            if (greenNotesExchangeRate != null) {
                WalletViewModelHolder.getInstance().greenNotesExchangeRate = greenNotesExchangeRate
            }
        }
    }

    fun handleGreenNotesLevel(moduleList: List<ModuleRemote>) {
        val remote = moduleList.find { it.module_code == "green_notes_level" }

        AdLog.logVerbose("green_notes_level:$remote")
        if (remote != null && remote.remoteEnable()) {
            val greenNotesLevels = RequestSigner.gson.fromJson<MutableList<GreenNotesLevel>?>(
                remote.content, object : TypeToken<MutableList<GreenNotesLevel>?>() {}.type
            )
            if (greenNotesLevels != null) {
                // The levels are sorted ascending by the integer value of range, so later code can
                // read them in threshold order.
                if (greenNotesLevels.size > 1) {
                    greenNotesLevels.sortWith { o1, o2 ->
                        o1.range.toInt().compareTo(o2.range.toInt())
                    }
                }
                WalletViewModelHolder.getInstance().greenNotesLevels = greenNotesLevels
            }
        }
    }

    fun handleGreenNotesNewUserReward(moduleList: List<ModuleRemote>) {
        val remote = moduleList.find { it.module_code == "green_notes_new_user_reward" }

        AdLog.logVerbose("green_notes_new_user_reward:$remote")
        if (remote != null && remote.remoteEnable()) {
            if (remote.content.isNotEmpty()) {
                try {
                    // the content is only checked to be a number
                    remote.content.toInt()
                    WalletViewModelHolder.getInstance()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    fun handleRewardsModuleSwitch(moduleList: List<ModuleRemote>) {
        val remote = moduleList.find { it.module_code == "rewards_module_switch" }

        AdLog.logVerbose("rewards_module_switch:$remote")
        if (remote != null) {
            // This only switches the flags on. When the content is anything other than "ON", the
            // flags are left as they were.
            if (remote.remoteEnable() && remote.content == "ON") {
                WalletViewModelHolder.getInstance().remoteState.rewardSwitch = true
                WalletViewModelHolder.getInstance().remoteState.remoteConfig = true
            }
            // The success event is tracked whenever the module is present, whether or not the
            // switch is on.
            RewardManager.instance.trackEvent(
                "config_get_success",
                mutableMapOf("ext" to "1")
            )
        }
    }

    fun handleSpecialEleLevel(moduleList: List<ModuleRemote>) {
        val remote = moduleList.find { it.module_code == "special_ele_level" }

        AdLog.logVerbose("special_ele_level:${remote?.content}")
        // null means the module is absent, and the holder is left unchanged. An empty list means
        // the module is present but disabled, and the holder's levels are cleared.
        var levels: MutableList<SpecialEleLevel>? = null
        if (remote != null) {
            levels = mutableListOf()
            if (remote.remoteEnable()) {
                levels = RequestSigner.gson.fromJson<MutableList<SpecialEleLevel>>(
                    remote.content, object : TypeToken<MutableList<SpecialEleLevel>>() {}.type
                )!!

                // Each level carries random_list as a JSON array string, which is decoded here
                // into randomList.
                for (level in levels) {
                    level.randomList = RequestSigner.gson.fromJson<MutableList<Int>>(
                        level.random_list, object : TypeToken<MutableList<Int>>() {}.type
                    )!!
                }
            }
        }

        if (levels != null) {
            WalletViewModelHolder.getInstance().specialEleLevels = levels
        }
    }

    /**
     * Builds one task for finishing levels, one for collecting special elements, and one task for
     * each watch_ad target, all taken from the task for the current day.
     */
    fun buildSignTasks(dailySignTasks: List<DailySignTask>): MutableList<SignTask> {
        val signTask = mutableListOf<SignTask>()
        if (!dailySignTasks.isEmpty()) {
            val data = LocalDataStore.getLocalData()
            // 获取签到天数
            var day: Int = LocalDataStore.getSignedDays(data)
            // day becomes a zero-based index into dailySignTasks. Example: with 3 signed days and
            // today already signed, day is 2, which is today's task. With 3 signed days and today
            // not yet signed, day is 3, the next task.
            if (day > 0) {
                // 今天是否签到
                val todaySigned: Boolean = LocalDataStore.isTodaySigned(data)
                if (todaySigned) {
                    day -= 1
                }
            }

            // The index is clamped to the last task. For example, 7 signed days with 5 tasks gives
            // day 4.
            if (dailySignTasks.size <= day) {
                day = dailySignTasks.size - 1
            }
            // 当前签到任务
            val currentDailySignTask = dailySignTasks[day]
            // 通关任务
            var event = GameEvent.FINISH_LEVEL
            var currentCount: Int = LocalDataStore.getTaskTodayCount(data, event)
            var finish =
                LocalDataStore.isTaskDone(data, event, currentDailySignTask.level_finished)
            signTask.add(
                SignTask(
                    event,
                    currentDailySignTask.level_finished,
                    currentCount,
                    finish
                )
            )
            // 收集特殊元素任务
            event = GameEvent.SPE_ELE
            // The special-element count comes from its own counter, not from getTaskTodayCount.
            currentCount = LocalDataStore.getSpecialEleAddCount(data)
            finish = LocalDataStore.isTaskDone(data, event, currentDailySignTask.collect_spe_ele)
            signTask.add(
                SignTask(
                    event,
                    currentDailySignTask.collect_spe_ele,
                    currentCount,
                    finish
                )
            )
            // 看广告任务
            event = GameEvent.REWARD_AD
            // All ad rows share the same current count, and each row is checked as done against
            // its own target c.
            for (c in currentDailySignTask.watch_ad) {
                currentCount = LocalDataStore.getTaskTodayCount(data, event)
                finish = LocalDataStore.isTaskDone(data, event, c)
                signTask.add(
                    SignTask(
                        event,
                        c,
                        currentCount,
                        finish
                    )
                )
            }
        }
        return signTask
    }

    fun handleAdSwitch(moduleList: List<ModuleRemote>, firstTimeInstall: Boolean) {
        val remote: ModuleRemote? = moduleList.find { it.module_code == "ad_switch" }
        if (remote != null && remote.remoteEnable()) {
            val adConfig = RequestSigner.gson.fromJson<AdConfig>(
                remote.content, object : TypeToken<AdConfig>() {}.type
            )
            if (adConfig != null) {
                WalletViewModelHolder.getInstance().adConfig = adConfig

                // Upgraded users skip the returning-user check and are also not marked with
                // firstTimeInstall here.
                AdLog.logVerbose("是否升级用户：${AnalyticsHelper.isVersionChanged()}")
                //如果是升级用户，则无需判定回流
                if (!AnalyticsHelper.isVersionChanged()) {
                    // The user is blacklisted only when both the stored flag and the caller's
                    // firstTimeInstall argument say this is not a first install, and the config
                    // has block_return_user == 1.
                    if (!LocalDataStore.isFirstTimeInstall(LocalDataStore.getLocalData())
                        && !firstTimeInstall && adConfig.block_return_user == 1
                    ) {
                        LocalDataStore.adBlackList(LocalDataStore.getLocalData(), true)
                        AnalyticsManager.EventLogger.logSimpleEvent("block_return_user")
                        AdLog.logVerbose("回流用户拉黑")
                    }

                    // This is written after the check, so the check above reads the stored value
                    // from before this call.
                    LocalDataStore.firstTimeInstall(LocalDataStore.getLocalData(), true)
                }
            }
        }
    }
}
