/*
 * Persists app counters and flags in the default MMKV store through extension functions on MMKV,
 * plus a LocalDataStore object that forwards to them for callers passing the instance explicitly.
 * Many keys append AdTimeStore's today() value, so those counters and flags start from zero on
 * each new day, while keys without it accumulate for the life of the install. Several accessors
 * double as setters: a non-null argument is written first and the stored value is then read back,
 * so calling with null or the default only reads. Counters are getInt and putInt pairs that read,
 * add and write back.
 */
package app.analytics

import app.analytics.AdTimeStore
import api.client.RequestSigner
import app.model.GameEvent
import com.ixrenix.manager.arch.bean.ModuleRemote
import com.google.gson.reflect.TypeToken
import com.tencent.mmkv.MMKV

/** mmkv local 数据仓库（便捷读写封装） */
val localData : MMKV by lazy {
    // Created on first access and reused afterwards; every extension below works on whatever MMKV
    // instance it is called on.
    MMKV.defaultMMKV()
}

fun MMKV.getInstallTime(): Long {
    // A stored 0 means unset, so the first call records the current time and later calls return
    // that same value.
    if (getLong("install_time", 0L) == 0L) {
        putLong("install_time", System.currentTimeMillis())
    }
    return getLong("install_time", 0L)
}

fun MMKV.isFirstTimeInstall(): Boolean {
    // Passing null makes these is* helpers read-only; each returns false until its flag has been
    // written true.
    return getFirstTimeInstall(null)
}

fun MMKV.isAdBlackList(): Boolean {
    return getAdBlackList(null)
}

fun MMKV.isFirstWithdraw(): Boolean {
    return getFirstWithdraw(null)
}

fun MMKV.isFirstReachLevel(): Boolean {
    // Calls with check = false, so this only reads the flag and never sets it.
    return markFirstReachLevel(false)
}

fun MMKV.isShowGuide(): Boolean {
    return getShowGuide(null)
}

fun MMKV.isCompleteCore(): Boolean {
    return getCompleteCore(null)
}

fun MMKV.isNeedShowGuide(): Boolean {
    return getNeedShowGuide(null)
}

fun MMKV.selectPayPlatform(value: String? = null): String? {
    // Only a non-null value is written; the result is null while nothing has been stored.
    if (value != null) putString("select_pay_platform", value)
    return getString("select_pay_platform",  null)
}

fun MMKV.markFirstReachLevel(check: Boolean = false): Boolean {
    if (check) putBoolean("first_reach_level", true)
    return getBoolean("first_reach_level", false)
}

fun MMKV.applyId(value: String? = null): String {
    if (value != null) putString("apply_id", value)
    // Falls back to an empty string while nothing is stored.
    return getString("apply_id", "") ?: ""
}

fun MMKV.getBooleanByKey(key: String): Boolean {
    return getBooleanValue(key, null)
}

fun MMKV.markTaskDone(type: GameEvent, index: Int) {
    // The key holds today's date, as in task_state_<today>_<code>_2, so a task marked done reads
    // as not done on the next day.
    putBoolean("task_state_" + AdTimeStore.getInstance().today()  + "_" + type.code + "_" + index, true)
}

fun MMKV.isTaskDone(type: GameEvent, index: Int): Boolean {
    return getBoolean("task_state_" + AdTimeStore.getInstance().today()  + "_" + type.code + "_" + index, false)
}

fun MMKV.signedDays(): Int {
    return getInt("signed_days", 0)
}

fun MMKV.totalCurrency(): Int {
    return getInt("total_currency", 0)
}

fun MMKV.addTotalCoin(value: Int) {
    // Adds to the stored total, so a negative value lowers it; Int addition wraps on overflow.
    val totalCoin = totalCoin()
    putInt("total_coin", totalCoin + value)
}

fun MMKV.totalCoin(): Int {
    return getInt("total_coin", 0)
}

fun MMKV.setTotalCoin(coinNums: Int) {
    putInt("total_coin", coinNums)
}

fun MMKV.getAdRevenue(value: Double? = null): Double {
    // decodeDouble yields 0.0 for a missing key, so accumulation starts from zero; with 1.5
    // stored, a value of 0.25 stores and returns 1.75.
    val currentValue = decodeDouble("ad_revenue_cache")
    if (value != null) {
        val newValue = currentValue + value
        encode("ad_revenue_cache", newValue)
        return newValue
    }
    return currentValue
}

fun MMKV.resetAdRevenue() {
    encode("ad_revenue_cache", 0.0)
}

fun MMKV.getAdClickSum(): Int {
    val key = "ad_click_sum_" + AdTimeStore.getInstance().today()
    return getInt(key, 0)
}

fun MMKV.resetAdClickSum() {
    val key = "ad_click_sum_" + AdTimeStore.getInstance().today()
    putInt(key, 0)
}

fun MMKV.countAdClick(plus: Boolean = false): Int {
    // Uses the same dated key as getAdClickSum, so plus = true bumps today's count and the new
    // value is returned.
    val key = "ad_click_sum_" + AdTimeStore.getInstance().today()
    if (plus) {
        val currentValue = getAdClickSum()
        putInt(key, currentValue + 1)
    }
    return getInt(key, 0)
}

fun MMKV.countRewardPop(plus: Boolean = false): Int {
    // Unlike the ad-click count this key carries no date, so it keeps counting across days; the
    // nested call with false only reads.
    if (plus) {
        val currentValue = countRewardPop(false)
        putInt("reward_pop_count", currentValue + 1)
    }
    return getInt("reward_pop_count", 0)
}

fun MMKV.addCurrency(value: Int, levelRange: String, isEffective: Boolean) {
    if (isEffective) {
        // This effective-add counter is kept per level range and per day, with no separator
        // between the parts, and is separate from the add_currency_limit_pop counter that
        // getCurrencyLimitPop and CurrencyLevelMatcher read.
        val key = "add_currency_limit" + levelRange + AdTimeStore.getInstance().today()
        val currentValue = getInt("add_currency_limit" + levelRange + AdTimeStore.getInstance().today(), 0)
        putInt(key, currentValue + 1)
    }
    // total_currency grows by value whether or not the add was effective.
    putInt("total_currency", totalCurrency() + value)
}

fun MMKV.getCurrencyLimitPop(levelRange: String,): Int {
    // Per-range daily count that CurrencyLevelMatcher compares with a level's day_limit; it reads
    // 0 on a new day.
    val key = "add_currency_limit_pop" + levelRange + AdTimeStore.getInstance().today()
    return getInt(key, 0)
}

fun MMKV.addCurrencyLimitPop(levelRange: String) {
    val key = "add_currency_limit_pop" + levelRange + AdTimeStore.getInstance().today()
    putInt(key, getCurrencyLimitPop(levelRange) + 1)
}

fun MMKV.addSpecialEleCount(eleNum: Int) {
    val key = "special_ele_add_count" + AdTimeStore.getInstance().today()
    val count = getInt(key, 0)
    putInt(key, count + eleNum)
}

fun MMKV.resetAppRawVersion(): Long {
    // Only reads app_raw_version, returning 0 while it is unset.
    val version = getLong("app_raw_version", 0L)
    return version
}

fun MMKV.initAppRawVersion(value: Long? = null): Long {
    // The first non-null value wins: once a nonzero version is stored, later values are ignored,
    // and a null argument just reads.
    if (resetAppRawVersion() == 0L && value != null) {
        putLong("app_raw_version", value)
    }

    return resetAppRawVersion()
}

fun MMKV.countPop() {
    // getPopCount(true) reads the undated key and getPopCount(false) the dated one, so the
    // lifetime and daily totals each grow by one per call.
    putInt("pop_count_core", getPopCount(true) + 1)
    val key = "pop_count_core" + AdTimeStore.getInstance().today()
    putInt(key, getPopCount(false) + 1)
}

fun MMKV.setTodaySignState() {
    val key = "today_sign_state_" + AdTimeStore.getInstance().today()
    putBoolean(key, true)
    // signed_days grows on every call, even when today's flag was already set.
    putInt("signed_days", signedDays() + 1)
}

fun MMKV.getTodaySignState(): Boolean {
    val key = "today_sign_state_" + AdTimeStore.getInstance().today()
    return getBoolean(key, false)
}

fun MMKV.setRemoteModules(datas: List<ModuleRemote>) {
    putString("remote_modules", RequestSigner.gson.toJson(datas))
}

fun MMKV.getRemoteModules(): List<ModuleRemote> {
    // Missing or empty JSON yields an empty list without calling Gson.
    val moduleState = getString("remote_modules", "")
    var modules = listOf<ModuleRemote>()
    if (moduleState?.isNotEmpty() == true) {
        modules = RequestSigner.gson.fromJson(moduleState, object : TypeToken<List<ModuleRemote>>() {}.type)
    }
    return modules
}

fun MMKV.updateKeepDays(): Int {
    val lastDate = getString("keep_date_last", "")
    val preDays = getInt("keep_days", 0)
    val today = AdTimeStore.getInstance().today()
    // The first call ever gives 1, a call on a new date adds one, and a repeat on the same date
    // keeps the count; 4 stored with an older date becomes 5. Days without a call leave it
    // unchanged rather than resetting it.
    var currentDays = if (lastDate.isNullOrEmpty()) {
        1
    } else if (lastDate != today) {
        preDays + 1
    } else {
        preDays
    }
    putInt("keep_days", currentDays)
    putString("keep_date_last", today)
    return currentDays
}

fun MMKV.setTaskTodayCount(type: GameEvent) {
    // Counts per task type per day; getTaskTodayCount reads the same key.
    val key = "task_today_count_" + AdTimeStore.getInstance().today()  + "_" + type.code
    val count = getInt(key, 0)
    putInt(key, count + 1)
}

fun MMKV.getSpecialEleAddCount(): Int {
    val key = "special_ele_add_count" + AdTimeStore.getInstance().today()
    return getInt(key, 0)
}

fun MMKV.getDailyPopCount(): Int {
    return getPopCount(false)
}

/** addModule 为 true 时读取累计弹窗次数，否则读取当日弹窗次数 */
fun MMKV.getPopCount(addModule: Boolean = true): Int {
    // With addModule = false the key is pop_count_core followed by today's date, the same daily
    // key that countPop increments.
    val key = "pop_count_core" + if (!addModule) { AdTimeStore.getInstance().today() } else ""
    return getInt(key, 0)
}

fun MMKV.getTaskTodayCount(type: GameEvent): Int {
    val taskCount = getInt("task_today_count_" + AdTimeStore.getInstance().today()  + "_" + type.code, 0)
    return taskCount
}

fun MMKV.getBooleanValue(key: String?, value: Boolean? = null): Boolean {
    // A non-null value is written before the read, so the result reflects it; null leaves storage
    // untouched, and unset keys read false.
    value?.let { putBoolean(key, value) }
    return getBoolean(key, false)
}

fun MMKV.getFirstTimeInstall(value: Boolean? = null): Boolean {
    return getBooleanValue("first_time_install", value)
}

fun MMKV.getAdBlackList(value: Boolean? = null): Boolean {
    return getBooleanValue("AD_BLACK_LIST", value)
}

fun MMKV.getFirstWithdraw(value: Boolean? = null): Boolean {
    return getBooleanValue("first_withdraw", value)
}

fun MMKV.getShowGuide(value: Boolean? = null): Boolean {
    return getBooleanValue("is_show_guide", value)
}

fun MMKV.getCompleteCore(isComplete: Boolean? = null): Boolean {
    return getBooleanValue("is_complete_core", isComplete)
}

fun MMKV.getNeedShowGuide(value: Boolean? = null): Boolean {
    return getBooleanValue("need_show_guide", value)
}

/** The extensions above as calls that take the MMKV instance as their first argument. */
object LocalDataStore {
    // Its JVM getter is named apart from getLocalData(), which Java and other callers use.
    @get:JvmName("localData")
    val localData: MMKV get() = app.analytics.localData

    /**
     * Hands Java callers the same lazily created default instance.
     */
    @JvmStatic
    fun getLocalData(): MMKV = localData

    /**
     * Each wrapper runs the extension on the MMKV passed in, which need not be the shared
     * localData.
     */
    fun getInstallTime(data: MMKV): Long = data.getInstallTime()
    fun initAppRawVersion(data: MMKV, value: Long?): Long = data.initAppRawVersion(value)
    fun getAppRawVersion(data: MMKV): Long = data.resetAppRawVersion()
    /**
     * The value is non-null here, so every call adds to the cached revenue and returns the new
     * total.
     */
    fun accumulateAdRevenue(data: MMKV, value: Double): Double = data.getAdRevenue(value)
    fun resetAdRevenueCache(data: MMKV) = data.resetAdRevenue()
    fun applyId(data: MMKV, value: String?): String = data.applyId(value)
    /**
     * Passes null, so this reads without writing and gives an empty string when unset.
     */
    fun getApplyId(data: MMKV): String = data.applyId(null)
    fun getSignedDays(data: MMKV): Int = data.signedDays()
    fun isTodaySigned(data: MMKV): Boolean = data.getTodaySignState()
    fun markTodaySigned(data: MMKV) = data.setTodaySignState()
    fun getTaskTodayCount(data: MMKV, type: GameEvent): Int = data.getTaskTodayCount(type)
    fun isTaskDone(data: MMKV, type: GameEvent, index: Int): Boolean = data.isTaskDone(type, index)
    fun markTaskDone(data: MMKV, type: GameEvent, index: Int) = data.markTaskDone(type, index)
    @JvmStatic
    fun getSpecialEleAddCount(data: MMKV): Int = data.getSpecialEleAddCount()
    @JvmStatic
    fun incrementTaskTodayCount(data: MMKV, type: GameEvent) = data.setTaskTodayCount(type)
    @JvmStatic
    fun addFragments(data: MMKV, eleNum: Int) = data.addSpecialEleCount(eleNum)
    fun isFirstTimeInstall(data: MMKV): Boolean = data.isFirstTimeInstall()
    fun firstTimeInstall(data: MMKV, value: Boolean): Boolean = data.getFirstTimeInstall(value)
    fun adBlackList(data: MMKV, value: Boolean): Boolean = data.getAdBlackList(value)
    /**
     * These three use the shared localData rather than a passed instance, and setBlacklisted drops
     * the value read back.
     */
    fun isBlacklisted(): Boolean = localData.isAdBlackList()
    fun setBlacklisted(value: Boolean) { localData.getAdBlackList(value) }
    fun getAdClickSum(): Int = localData.getAdClickSum()
    fun updateKeepDays(data: MMKV): Int = data.updateKeepDays()
    fun getDailyPopCount(data: MMKV): Int = data.getDailyPopCount()
    fun getPopCount(data: MMKV, addModule: Boolean): Int = data.getPopCount(addModule)
    fun isCompleteCore(data: MMKV): Boolean = data.isCompleteCore()
    fun completeCore(data: MMKV, isComplete: Boolean): Boolean = data.getCompleteCore(isComplete)
    fun incrementPopCount(data: MMKV) = data.countPop()
    fun countRewardPop(data: MMKV, plus: Boolean): Int = data.countRewardPop(plus)
    fun incrementCurrencyLimitPop(data: MMKV, levelRange: String) = data.addCurrencyLimitPop(levelRange)
    fun setRemoteModules(data: MMKV, datas: List<ModuleRemote>) = data.setRemoteModules(datas)
    fun getRemoteModules(data: MMKV): List<ModuleRemote> = data.getRemoteModules()
    fun isFirstReachLevel(data: MMKV): Boolean = data.isFirstReachLevel()
    fun markFirstReachLevel(data: MMKV, check: Boolean): Boolean = data.markFirstReachLevel(check)
    fun getBooleanByKey(data: MMKV, key: String): Boolean = data.getBooleanByKey(key)
    /**
     * Writes value under the given key and returns it as read back.
     */
    fun booleanByKey(data: MMKV, key: String, value: Boolean): Boolean = data.getBooleanValue(key, value)
    fun getTotalCurrency(data: MMKV): Int = data.totalCurrency()
    fun getTotalCoin(data: MMKV): Int = data.totalCoin()
    fun setTotalCoin(data: MMKV, coinNums: Int) = data.setTotalCoin(coinNums)
    fun addTotalCoin(data: MMKV, value: Int) = data.addTotalCoin(value)
    fun addCurrency(data: MMKV, value: Int, levelRange: String, isEffective: Boolean) = data.addCurrency(value, levelRange, isEffective)
    fun selectPayPlatform(data: MMKV, value: String?): String? = data.selectPayPlatform(value)
    fun needShowGuide(data: MMKV, value: Boolean): Boolean = data.getNeedShowGuide(value)
    fun isShowGuide(data: MMKV): Boolean = data.isShowGuide()
    fun showGuide(data: MMKV, value: Boolean): Boolean = data.getShowGuide(value)
    fun isNeedShowGuide(data: MMKV): Boolean = data.isNeedShowGuide()
    fun isFirstWithdraw(data: MMKV): Boolean = data.isFirstWithdraw()
    fun firstWithdraw(data: MMKV, value: Boolean): Boolean = data.getFirstWithdraw(value)
}
