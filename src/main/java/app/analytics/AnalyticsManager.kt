/*
 * Sends app events to Firebase Analytics and also keeps each event as a local record that is
 * uploaded to the backend. logEvent first logs the event to Firebase. On an IO coroutine it then
 * builds a flat map, stores it through the event DAO and hands it to saveAndUpload, which starts a
 * single-event upload and asks the scheduler to poll. uploadStoredEvents reads stored rows of one
 * category and sends up to 50 through uploadPendingLogs. It then deletes the rows whose ids the
 * server did not return. Ad revenue is also reported to Firebase and added to a local total until
 * that total reaches 0.01 USD.
 */
package app.analytics

import android.os.Build
import android.os.Bundle
import android.util.Log
import com.applovin.mediation.MaxAd
import com.blankj.utilcode.util.ActivityUtils
import com.ixrenix.manager.R
import com.ixrenix.manager.arch.api.bean.AipCodeException
import com.ixrenix.manager.arch.api.bean.BaseResult
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.ParametersBuilder
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.google.gson.reflect.TypeToken
import com.hjq.window.EasyWindow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.resume
import api.client.ApiClients
import api.client.putCommonParams
import api.client.RequestSigner.gson
import api.client.sign
import api.client.toEncryptedListJson
import ad.tracking.EventRecord
import ad.tracking.TrackerAccess
import app.model.EventCategory
import app.reward.ReportHelper
import app.reward.RewardManager
import app.util.CryptoUtils

class AnalyticsManager {
    private val analyticsInstance: FirebaseAnalytics = Firebase.analytics
    /**
     * Appended to the MD5 input so that two events with the same name, params, config values and
     * millisecond still get different ids.
     */
    private val idCounter = AtomicInteger(1) // 用于生成唯一 ID // 原子计数器，确保多线程安全

    // 在初始化代码中配置用户属性
    init {
        // Runs once per instance at construction, so both user properties are set before this
        // instance logs any event.
        setUserProperties()
    }

    /**
     * The brand is lowercased with Locale.ROOT, so "Samsung" and "samsung" give the same property
     * value whatever the device locale.
     */
    private fun setUserProperties() {
        // 设置手机品牌（小写）
        val brand = Build.BRAND.lowercase(Locale.ROOT)
        analyticsInstance.setUserProperty("user_brand", brand)

        // 使用 SDK_INT 获取 ,如 (e.g., "33")
        //Build 是 Android 提供的一个辅助类（android.os.Build），里面封装了系统编译和硬件的信息。
        //VERSION：这是 Build 类里面的一个“子分类”，专门用来管理 Android 的版本
        val sdkVersion = Build.VERSION.SDK_INT.toString()
        // For example, SDK_INT 33 is stored as the string "33".
        analyticsInstance.setUserProperty("user_version", sdkVersion)


    }

    /**
     * An empty name is sent to Crashlytics, and nothing is logged or stored. The Firebase call
     * runs on the caller's thread. The local record is built later on IO, so the caller returns
     * before the record exists. Param keys are dropped locally: params {a=x, b=y} become param1=x
     * and param2=y, numbered in map iteration order.
     */
    fun logEvent(
        eventName: String,
        params: Map<String, String>,
        eventType: EventCategory,
        adInfo: MaxAd?,
    ) {
        //事件名为空时记录异常
        if (eventName.isEmpty()) {
            // 记录错误到 Crashlytics
            Firebase.crashlytics.recordException(
                Exception("event name is null")
            )
            return
        }
        // A failure building or sending the Firebase event is only printed, and the local record
        // is still written afterwards.
        try {
            //记录事件
            val parameters = ParametersBuilder().apply {
                for ((key, value) in params) {
                    param(key, value)
                }
            }
            analyticsInstance.logEvent(eventName, parameters.bundle)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        Log.d("test_log", "事件：$eventName  —— 参数：$params")

        //记录拆分数据
        CoroutineScope(Dispatchers.IO).launch {
            // 构建日志参数
            val logMap = mutableMapOf<String, Any>(
                "event_name" to eventName,
                "ts" to AdTimeStore.getInstance().currentTime(),
            )

            //记录事件参数
            params.entries.forEachIndexed { index, (_, value) ->
                logMap["param${index + 1}"] = value
            }


            //记录广告数据
            if (adInfo != null) {
                // Ad fields are added only when they are non-empty, and a revenue of exactly 0.0
                // is left out.
                if (!adInfo.networkName.isNullOrEmpty()) logMap["network_name"] =
                    adInfo.networkName
                if (!adInfo.format?.label.isNullOrEmpty()) logMap["ad_format"] =
                    adInfo.format.label
                if (!adInfo.adUnitId.isNullOrEmpty()) logMap["ad_unit_id"] = adInfo.adUnitId
                if (!adInfo.placement.isNullOrEmpty()) logMap["placement"] = adInfo.placement
                if (adInfo.revenue != 0.0) logMap["revenue"] = adInfo.revenue
            }

            //生成事件id
            val id = CryptoUtils.md5(
                    eventName +
                            System.currentTimeMillis() +
                            gson.toJson(params) +
                            RewardManager.instance.appConfig.startTime() +
                            RewardManager.instance.appConfig.rewardPopCount() +
                            idCounter.getAndIncrement()
                    )
            // The same MD5 string is the record's id and its event_id field. This lets ids
            // returned by the server be matched against local rows in uploadStoredEvents.
            logMap["event_id"] = id

            // Called after event_id is set, so the shared fields end up in the JSON that is stored
            // and uploaded.
            putCommonParams(logMap)


            try {
                //将例如 Map 转为 JSON 字符串
                val logData = gson.toJson(logMap)
                // JSON 字符串
                val record = EventRecord(id, eventName, logData, eventType.code)

                //插入数据
                val eventDao = TrackerAccess.getInstance().eventDao
                // The row is stored before any upload starts, so the batch path in
                // uploadStoredEvents can pick it up.
                eventDao.insert(record)
                saveAndUpload(logMap,record)
            } catch (e: Exception) {
                // Any failure in serializing, inserting or starting the upload goes to
                // Crashlytics. The Firebase event has already been logged by this point.
                Firebase.crashlytics.recordException(e)
            }
        }
    }

    /**
     * 保存数据,延迟上传 ,启动轮询上传
     */
    private fun saveAndUpload(
        metricsData: MutableMap<String, Any>,
        record: EventRecord
    ) {
        // The upload runs in its own IO coroutine. The batch upload is scheduled on the
        // calling coroutine's thread without waiting for it.
        CoroutineScope(Dispatchers.IO).launch {
            // 上传这一条事件
            EventUploadJob(record, metricsData).upload()
        }
        // 轮询上传本地未上传的事件
        EventUploadScheduler.instance.scheduleUpload();
    }

    // 记录行为事件
    fun logEvent(eventName: String, params: Map<String, String>) {
        // Shorthand for the behavior category with no ad info.
        logEvent(eventName, params, EventCategory.BEHAVIOR, null)
    }

    //上传本地未上传的事件
    fun uploadStoredEvents(
        eventType: EventCategory,
    ) {
        // 记录事件
        CoroutineScope(Dispatchers.IO).launch {
            val records =
                TrackerAccess.getInstance().eventDao.queryByType(eventType.code)

            Log.d(
                "test_log",
                "本地事件${eventType.code}未上传:${records.size}————> "
            )
            // 每次最多上传最后 50 条
            val pendingRecords = records.takeLast(50)
            // takeLast keeps the newest rows: with 120 stored rows, rows 71 to 120 are sent.
            if (pendingRecords.isEmpty()) return@launch
            // Each row's params field holds the JSON that logEvent wrote, and it is parsed back
            // into a map for upload.
            val list = pendingRecords.map { gson.fromJson<MutableMap<String, Any>>(it.params,object: TypeToken<MutableMap<String, Any>>(){}.type) }

            //记录上传情况
            val resultSuccess =
                uploadPendingLogs(
                    eventType = eventType,
                    events = list,
                    showLoading = false
                )

            // When the upload fails, nothing is deleted and no further call is made.
            if (ApiClients.isSuccess(resultSuccess)) {
                resultSuccess.data?.let { data ->
                    //筛选出不在返回列表中的记录
                    val uploadData = pendingRecords.filterNot { it.id in data }
                    val eventDao = TrackerAccess.getInstance().eventDao
                    eventDao.deleteByIds(ArrayList(uploadData.map { it.id }))
                }
                // 如果本次取了 50 条,继续上传
                // A failed upload leaves its rows to the next scheduled run instead of retrying now.
                if (pendingRecords.size == 50)
                    // Launches a new IO coroutine that queries the table again from the start.
                    uploadStoredEvents(eventType)
            }
        }

    }

    /**
     * Turns the upload into a suspend result that always completes. Success yields the decrypted
     * BaseResult. Every failure is caught and converted into a BaseResult with null data and an
     * error code.
     */
    private suspend fun uploadPendingLogs(
        eventType: EventCategory, // 行为日志还是广告日志
        events: List<MutableMap<String, Any>>,  //上传的数据
        showLoading: Boolean, // 是否需要显示加载动图
    ): BaseResult<List<String>> = coroutineScope {
        // The launched child runs inside coroutineScope, so this function returns only after the
        // child has resumed the continuation.
        suspendCancellableCoroutine { continuation ->
            launch {
                var loadingWindow: EasyWindow<*>? = null

                if (showLoading) {
                    // The window is built only when a top activity exists. Otherwise loadingWindow
                    // stays null and the show call does nothing.
                    ActivityUtils.getTopActivity()?.let { activity ->
                        loadingWindow = EasyWindow.with(activity)
                            .setDuration(10000) // 时长一般设大点
                            .setAnimStyle(android.R.style.Animation_Dialog)
                            .setContentView(R.layout.ts_dialog_loading)
                    }
                    // 显示 Loading（主线程）
                    MainScope().launch {
                        loadingWindow?.show()
                    }
                }

                try {

                    // 1. 加密请求数据
                    val requestEvents = events.toEncryptedListJson()

                    //2. 构建请求包
                    val sign = events.sign()
                    // BEHAVIOR goes to the behavior endpoint, and every other category goes to the
                    // ad endpoint.
                    val response = if (eventType == EventCategory.BEHAVIOR) {
                        ApiClients.biApi.uploadBehaviorLogBatch(requestEvents, sign)
                    } else {
                        ApiClients.biApi.uploadAdLogBatch(requestEvents, sign)
                    }

                    // 关闭Loading（主线程）
                    loadingWindow?.let { window ->
                        MainScope().launch {
                            // Closed as soon as a response arrives, before its status is checked.
                            window.cancel()
                        }
                    }

                    if (response.isSuccessful) {
                        // 3. 解密响应
                        val decrypted = CryptoUtils.decrypt(response.body())

                        //4. 解析
                        val type = TypeToken.getParameterized(
                            BaseResult::class.java,
                            object : TypeToken<List<String>>() {}.type
                        ).type
                        // The type is parameterized so that data parses as a List<String> of ids.
                        val result: BaseResult<List<String>> = gson.fromJson(decrypted, type)
                        continuation.resume(result)
                    } else if (response.code() == 500) {
                        val errorResult = response.errorBody()?.string()?.let {
                            gson.fromJson(it, BaseResult::class.java)
                        }
                        // The 500 error body is parsed as plain JSON without decryption. A missing
                        // body or missing fields fall back to 2001 and "api exception".
                        val errcode = errorResult?.code ?: 2001
                        val errMsg = errorResult?.msg ?: "api exception"
                        throw AipCodeException(errcode, errMsg)
                    } else {
                        // Any other non-success status keeps its HTTP code; for example, a 404
                        // becomes code 404.
                        throw AipCodeException(response.code(), " Server exception, please try again ")
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                    // AipCodeException keeps its code and message, and any other exception becomes
                    // code -1.
                    continuation.resume(
                        if (e is AipCodeException)
                            BaseResult<List<String>>(null, e.code, e.msg)
                        else
                            BaseResult<List<String>>(null, -1, " Server exception, please try again ")
                    )
                }
            }
        }
    }

    fun trackAdImpressionCount() {
        val adImpressions = TrackerAccess.getInstance().countShownAds()
        val milestones = listOf(5, 10, 20, 30)

        // Fires only on an exact match: a count of 10 logs "ad_impr_10", while 11 logs nothing.
        if (adImpressions in milestones) {
            logSimpleEvent("ad_impr_" + adImpressions)
        }
        // This check does not depend on the milestones. The report is sent on every call for which
        // isNewInstall returns true.
        if (AnalyticsHelper.isNewInstall()) {
            ReportHelper.sendReport(RewardManager.instance, "new_ad_show")
        }
    }

    /**
     * Logs the same bundle under two event names, then adds the revenue to the local running
     * total.
     */
    fun logAdRevenue(adInfo: MaxAd) {
        // 记录广告收益
        val params = Bundle().apply {
            putString("ad_platform", "AppLovin")//广告平台，固定值
            putString("ad_source", adInfo.networkName)//广告渠道
            putString("ad_format", adInfo.format.label)
            putString("ad_unit_name", adInfo.adUnitId)
            putString("currency", "USD")//币种
            putDouble("value", adInfo.revenue)//收益金额

        }
        analyticsInstance.logEvent("ad_impression", params)
        Log.d("test_log", "事件：ad_impression" + "  —— 参数：$params")

        analyticsInstance.logEvent("Ad_Impression_Revenue", params)
        Log.d("test_log", "事件：Ad_Impression_Revenue" + "  —— 参数：$params")

        //记录累加收益
        //累加广告数据,返回累加后的收益
        val accumulateAdRevenue =
            LocalDataStore.accumulateAdRevenue(LocalDataStore.getLocalData(),adInfo.revenue)
        // Below the threshold the total stays cached. For example, 0.004 followed by 0.007 gives
        // 0.011, which is logged as 0.011 and then reset.
        if (accumulateAdRevenue >= 0.01) {
            val adParams = Bundle().apply {
                putDouble("value", accumulateAdRevenue)
                putString("currency", "USD")
            }

            analyticsInstance.logEvent("Total_Ads_Revenue_001", adParams)
            Log.d("test_log", "事件：Total_Ads_Revenue_001" + "  —— 参数：$adParams")
            // Clears the cached total after it has been reported.
            LocalDataStore.resetAdRevenueCache(LocalDataStore.getLocalData())
        }
    }


    object InstanceHolder {
        /**
         * Holds the instance that the companion exposes as instance.
         */
        val instance = AnalyticsManager()
    }

    companion object EventLogger {
        /**
         * Every companion helper sends its events through this one instance.
         */
        val instance: AnalyticsManager = InstanceHolder.instance

        fun logAppStart() {
            // 记录app_start事件
            logEvent("app_start", null)
        }

        /**
         * 记录行为事件
         *
         * @param event 事件名称
         * @param params 事件参数
         */
        fun logEvent(event: String, params: Map<String, String>? = null) {
            // A null params becomes an empty map, and the event is logged in the behavior
            // category.
            instance.logEvent(
                event,
                params ?: mutableMapOf()
            )
        }

        /**
         * Logs the event in the AD category; adInfo may be null.
         */
        fun logAdEvent(event: String, params: Map<String, String>?, adInfo: MaxAd?) {
            instance.logEvent(
                event,
                params ?: mutableMapOf(),
                EventCategory.AD,
                adInfo
            )
        }

        fun logEventNoAd(event: String, params: Map<String, String>?) {
            // Still logs in the AD category, only without ad fields, unlike logEvent, which uses
            // the behavior category.
            logAdEvent(event, params, null)
        }

        // 简单event
        fun logSimpleEvent(event: String) {
            // Logs a behavior event with empty params.
            logEvent(event, null)
        }
    }
}
