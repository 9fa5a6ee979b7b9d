/*
 * Sets up a reward and ad layer: startup of storage, ad and attribution SDKs, remote configuration
 * fetching, reward pop selection, withdraw dialogs and retention reporting. One RewardManager
 * instance is reached through lazy holders. Its companion functions read the wallet view model and
 * LocalDataStore, while instance methods own the app context, the AppConfig and two listeners.
 * initialize must run first, because appContext and appConfig are lateinit and later calls read
 * them. Network calls go through requestConfig, which signs and encrypts parameters, decrypts the
 * body and turns failures into a BaseResult instead of throwing; the results land in the wallet
 * view model.
 */
package app.reward

import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.TimeUtils
import com.ixrenix.manager.R
import com.ixrenix.manager.arch.api.bean.AipCodeException
import com.ixrenix.manager.arch.api.bean.BaseResult
import com.ixrenix.manager.arch.api.bean.CoinLeve
import com.ixrenix.manager.arch.api.bean.CoinRemoteConfig
import com.ixrenix.manager.arch.bean.InitBean
import com.ixrenix.manager.arch.bean.RewardPopType
import com.ixrenix.manager.listener.DataChangeListener
import com.ixrenix.manager.listener.InterstitialListener
import com.ixrenix.manager.listener.RewardVideoListener
import com.ixrenix.manager.listener.TSConfigListener
import com.ixrenix.manager.arch.bean.TsRemoteConfig
import com.ixrenix.manager.ui.CashOutActivity
import com.google.gson.reflect.TypeToken
import com.hjq.window.EasyWindow
import com.singular.sdk.Singular
import com.singular.sdk.SingularConfig
import com.tencent.mmkv.MMKV
import com.unity3d.player.UnityPlayer
import ads.AdManager
import app.analytics.AdTimeStore
import app.analytics.AnalyticsManager
import app.analytics.CashPoller
import app.analytics.CoinAmountFormatter
import app.analytics.CurrencyLevelMatcher
import app.analytics.InstallReferrerListener
import app.analytics.LocalDataStore
import app.analytics.RemoteModuleParser
import app.config.AppConfig
import app.model.GameEvent
import app.model.RewardType
import app.payment.ScoreGuideDialog
import app.payment.WithdrawFailedDialog
import app.util.AdLog
import app.util.CryptoUtils
import app.util.DateFormatter
import app.util.DeviceInfo
import api.client.ApiClients
import api.client.RequestSigner
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import retrofit2.Response

class RewardManager : ViewModelStoreOwner {
    /**
     * The ViewModelStore is only created on first access to viewModelStore, so a manager that is
     * never used as an owner allocates none.
     */
    private val storeLazy = lazy { ViewModelStore() }

    override val viewModelStore: ViewModelStore
        get() = storeLazy.value

    // 单例模式
    companion object {
        /**
         * Resolves to SingletonHolder.instance on first access; the lazy delegate is synchronized
         * by default, so all callers share one RewardManager.
         */
        @JvmStatic
        val instance: RewardManager by lazy { SingletonHolder.instance }

        // The wallet view model; its remoteState member holds the remote switches.
        private val wallet get() = WalletViewModelHolder.getInstance()

        /**
         * Shows an interstitial on the Unity player's current activity; if there is none, nothing
         * happens and the listener is never called.
         */
        @JvmStatic
        fun showInterstitial(listener: InterstitialListener) {
            AdLog.logVerbose("showInterstitial:${UnityPlayer.currentActivity}")
            UnityPlayer.currentActivity?.also {
                AdManager.showInterstitial(it, listener)
            }
        }

        /**
         * Runs PaymentAccountRefresher.refresh on an IO coroutine and returns at once without
         * waiting for it.
         */
        fun startSyncJob(manager: RewardManager) {
            CoroutineScope(Dispatchers.IO).launch {
               PaymentAccountRefresher.refresh()
            }
        }

        /**
         * With a current Unity activity, requests a reward video for position 1 and then the
         * internal interstitial with no listener; without one it does nothing.
         */
        fun showRewardAds(manager: RewardManager) {
            UnityPlayer.currentActivity?.also {
                AdManager.showRewardVideo(it, 1)
                AdManager.showInterstitialInternal(it, null)
            }
        }



        /**
         * Opens the score guide dialog on the top activity only when no popup has been counted
         * today, fewer than four popups have been counted overall and the core step is not
         * complete.
         */
        fun showStartupPopup() {
            if (LocalDataStore.getDailyPopCount(LocalDataStore.localData) == 0) {
                if (LocalDataStore.getPopCount(LocalDataStore.localData, true) < 4 && !LocalDataStore.isCompleteCore(LocalDataStore.localData)) {
                    ActivityUtils.getTopActivity()?.also {
                        ScoreGuideDialog(it).show()
                    }
                }
            }
        }

        /**
         * Refetches the coin remote config with needTips true, so a pending returned-withdraw
         * notice can open the failure dialog.
         */
        fun refreshRemoteConfig(manager: RewardManager) {
            manager.fetchRemoteConfig(true)
        }

        @JvmStatic
        fun getRewardPopType(): RewardPopType {
            // Code 1 is the default and also the result whenever rewardSwitch is off, since
            // countRewardPop is then not consulted.
            var rewardPopType = RewardPopType(RewardType.fromCode(1), 0)
            if (wallet.remoteState.rewardSwitch) {
                val popCount = LocalDataStore.countRewardPop(LocalDataStore.localData, true)
                // The first counted pop and every pop whose count is a multiple of 3 become code
                // 2; for example counts 1, 3 and 6 switch, while 2, 4 and 5 stay code 1.
                if (popCount == 1) {
                    rewardPopType = RewardPopType(RewardType.fromCode(2), 0)
                } else if (popCount % 3 == 0) {
                    rewardPopType = RewardPopType(RewardType.fromCode(2), 0)
                    // On multiples of 3 a matched currency level can upgrade the pop to code 3; a
                    // null level keeps code 2.
                    val currentLevel = CurrencyLevelMatcher.getCurrencyLevel()
                    if (currentLevel != null) {
                        val rate = (currentLevel.rate.toInt())
                        // Drawing from 1..100 inclusive and testing randomValue <= rate makes rate
                        // a percentage: rate 30 succeeds on 30 of 100 draws, rate 0 never and rate
                        // 100 always. On success the limit-pop counter for that level's range is
                        // incremented.
                        val randomValue = (1..100).random()
                        AdLog.logVerbose("getRewardPopType：rate:${rate} random:${randomValue}")
                        if (randomValue <= rate) {
                            rewardPopType = RewardPopType(RewardType.fromCode(3), 0)
                            LocalDataStore.incrementCurrencyLimitPop(LocalDataStore.localData, currentLevel.range)
                        }
                    }
                }
                AdLog.logVerbose("getRewardPopType：popCount:$popCount  return:$rewardPopType")
            }
            return rewardPopType
        }

        /**
         * Returns how many special elements to add, or 0 when no level matches, the daily limit is
         * reached or the chance roll fails.
         */
        fun pickSpecialReward(): Int {
            // Matches the level for the next sign-in day: with 2 signed days, the level whose day
            // is 3 is used.
            val match = wallet.specialEleLevels.firstOrNull { it.day.toInt() == LocalDataStore.getSignedDays(LocalDataStore.localData) + 1 }
            match?.also {
                AdLog.logVerbose("当前匹配档位：$match")
                // Once today's added count has reached day_limit, nothing more is granted.
                val dayLimit = LocalDataStore.getSpecialEleAddCount(LocalDataStore.localData) >= it.day_limit.toInt()
                AdLog.logVerbose("每日限制是否超过：$dayLimit" + " 当前次数：${LocalDataStore.getSpecialEleAddCount(LocalDataStore.localData)} limit:${it.day_limit}")
                if (!dayLimit) {
                    // One entry of randomList is picked uniformly at random.
                    val value = it.randomList[(0..<it.randomList.size).random()].toInt()
                    AdLog.logVerbose("当前随机值：$value")
                    // Values of 100 or more are a guaranteed grant whose amount is the first
                    // decimal digit: 300 gives 3, 150 gives 1.
                    if (value >= 100) {
                        var result = value.toString().substring(0, 1).toInt()
                        //超过最大值了
                        if (LocalDataStore.getSpecialEleAddCount(LocalDataStore.localData) + result > it.day_limit.toInt()) {
                            // The grant is capped at the remaining allowance: with 4 already added
                            // and day_limit 5, a drawn 3 becomes 1.
                            result = it.day_limit.toInt() - LocalDataStore.getSpecialEleAddCount(LocalDataStore.localData)
                        }
                        AdLog.logVerbose("大于$value" + "：return" + result)
                        return result
                    }
                    // Values under 100 are a percent chance of adding exactly one: value 40
                    // succeeds when the 1..100 draw is 40 or less.
                    val randomValue = (1..100).random()
                    if (randomValue <= value) {
                        AdLog.logVerbose("random success ! randomValue:$randomValue")
                        return 1
                    }
                    AdLog.logVerbose("random fail !:$randomValue")
                }
            }
            AdLog.logVerbose("math fail !")
            return 0
        }

        /**
         * Calls reportTsConfig with type 1, which logs get_configs_utm when both remote flags are
         * on.
         */
        fun loadRemoteConfigOnce(manager: RewardManager, context: Context) {
            manager.reportTsConfig(context, 1)
        }

        /**
         * Returns the manager's current coin listener, which is null until setCoinChangeListener
         * runs.
         */
        fun getCoinListener(manager: RewardManager): DataChangeListener? {
            return manager.coinChangeListener
        }

        fun onSdkInitialized(configuration: AppLovinSdkConfiguration) {
        }

        /**
         * The mediation provider is set to "max" before initializeSdk, so it is in place when
         * initialisation starts; onSdkInitialized receives the callback.
         */
        fun initAppLovin(context: Context) {
            AppLovinSdk.getInstance(context).setMediationProvider("max")
            AppLovinSdk.getInstance(context).initializeSdk(::onSdkInitialized)
        }

        /**
         * Starts CashOutActivity from the top activity with pageType as an Int extra; without a
         * top activity the call does nothing.
         */
        @JvmStatic
        fun showCashOutPage(pageType: Int) {
            AdLog.logVerbose("showCashOutPage:$pageType")
            ActivityUtils.getTopActivity()?.also {
                val intent = Intent(it, CashOutActivity::class.java)
                intent.putExtra("pageType", pageType)
                it.startActivity(intent)
            }

        }
    }

    /**
     * Holds the eagerly created instance that the lazy companion property returns.
     */
    class SingletonHolder {
        companion object {
            val instance = RewardManager()
        }
    }

    /**
     * Forwards to RewardManager.instance, so both access paths yield the same object.
     */
    object InstanceHolder {
        val instance: RewardManager
            get() {
                return RewardManager.instance
            }
    }

    // The confirm action of WithdrawFailedDialog.
    fun interface WithdrawFailedClick {
        operator fun invoke()
    }

    /**
     * The coinChangeListener current at call time is passed as the data listener, so it is null if
     * setCoinChangeListener has not run yet.
     */
    fun showRewardVideo(
        position: Int, adListener: RewardVideoListener
    ) {
        AdLog.logVerbose("showRewardVideo")
        UnityPlayer.currentActivity?.also {
            AdManager.showRewardAd(
                it,
                position,
                rewardListener = adListener,
                dataListener = coinChangeListener
            )
        }
    }

    /**
     * Captured when the singleton is constructed; reportTsConfig measures elapsed seconds from
     * here.
     */
    private val startTime = System.currentTimeMillis()

    /**
     * Set by initialize; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var appContext: Context



    /**
     * Reports the added special element count against the first SPE_ELE sign task's totalCount;
     * nothing is sent if tasks are not loaded, no such task exists or no listener is set.
     */
    fun notifySpecialProgress() {
        val signTasks = wallet.signTasks.value
        signTasks?.also { tasks ->
            tasks.firstOrNull { it.type == GameEvent.SPE_ELE }?.also {
                coinChangeListener?.onSpecialProgressChange(LocalDataStore.getSpecialEleAddCount(LocalDataStore.localData), it.totalCount)
            }
        }
    }


    /**
     * Must run before other instance methods, since it assigns appContext and appConfig,
     * initialises MMKV and the ad and attribution SDKs, then starts referrer handling and the init
     * config request.
     */
    fun initialize(context: Context) {
        //变量 上下文
        appContext = context.applicationContext
        MMKV.initialize(appContext)
        val info = appContext.packageManager.getPackageInfo(appContext.packageName, 0)
        // firstInstallTime from the package manager is formatted here into the string later sent
        // as install_date.
        val installTime = DateFormatter.formatDate(info.firstInstallTime)

        // fetchInitConfigs reads networkType and installTime from appConfig, so it has to be
        // assigned before that call below.
        appConfig = AppConfig(
            packageName = appContext.packageName,
            deviceId = DeviceInfo.getAndroidId(appContext),
            appVersion = DeviceInfo.getVersionCode(appContext),
            countryCode = DeviceInfo.getCountryCode(appContext),
            installTime = installTime,
            networkType = DeviceInfo.getNetworkType(appContext)
        )

        // The device id from appConfig is the user identifier for both AppLovin and Singular.
        AppLovinSdk.getInstance(appContext).userIdentifier = appConfig.deviceId
        LocalDataStore.initAppRawVersion(LocalDataStore.localData, appConfig.appVersion)
        AdLog.logVerbose("Init Success:$appConfig")

        initAppLovin(context)

        Singular.init(
            context.applicationContext,
            SingularConfig("YOUR_SINGULAR_API_KEY", "YOUR_SINGULAR_SECRET")
        )
        Singular.setCustomUserId(appConfig.deviceId)

        AnalyticsManager.EventLogger.logAppStart()
        // Once install referrer data arrives, the config switch is reported with type 1 and report
        // parameters load on IO.
        InstallReferrerListener(context).start {
            loadRemoteConfigOnce(this, context)
            CoroutineScope(Dispatchers.IO).launch {
                ReportParamsLoader(this@RewardManager).load()
            }
        }
        // fetchInitConfigs calls back even when the request fails, so these steps also run on
        // cached modules; they report type 2, refetch the coin config, sync, show ads and start
        // cash polling, in that order.
        fetchInitConfigs(success = {
            reportTsConfig(context, 2)
            refreshRemoteConfig(this)
            startSyncJob(this)
            showRewardAds(this)
            CashPoller.Launcher.start()
        })
    }

    fun fetchInitConfigs(success: () -> Unit) {
        // A local start time for the get_configs timing, separate from the instance field of the
        // same name.
        val startTime = System.currentTimeMillis()
        CoroutineScope(Dispatchers.IO).launch {
            val params = mutableMapOf(
                "medium" to wallet.remoteState.mediumID(),
                "lang_code" to Locale.getDefault().language.uppercase(),
                "network" to appConfig.networkType,
                "install_date" to appConfig.installTime,
                "keep_days" to LocalDataStore.updateKeepDays(LocalDataStore.localData)
            )
            val initConfig = requestInitConfig(false, params)
            // Integer division gives whole seconds: a 2,700 ms request logs "2".
            val time = ((System.currentTimeMillis() - startTime) / 1000).toInt()
            trackEvent("get_configs", mutableMapOf("time" to time.toString()))
            // On success every handler runs, including the ad device and ad switch ones, and the
            // module list is cached for later failures.
            if (initConfig.isSuccess()) {
                initConfig.data?.also { bean ->
                    val module = bean.app_data_list
                    RemoteModuleParser.handleRewardsModuleSwitch(module)
                    RemoteModuleParser.handleSignInTask(module)
                    RemoteModuleParser.handleSpecialEleLevel(module)
                    RemoteModuleParser.handleGreenNotesLevel(module)
                    RemoteModuleParser.handleGreenNotesExchangeRate(module)
                    RemoteModuleParser.handleGreenNotesNewUserReward(module)
                    RemoteModuleParser.handleAdDevice(module)
                    RemoteModuleParser.handleAdSwitch(module, bean.first_time_install)
                    LocalDataStore.setRemoteModules(LocalDataStore.localData, module)
                }
            } else {
                AdLog.logVerbose("remote_fail")
                // On failure the cached modules are replayed through the rewards, sign-in, special
                // element and green notes handlers only; the two ad handlers are not run.
                LocalDataStore.getRemoteModules(LocalDataStore.localData).also { module ->
                    RemoteModuleParser.handleRewardsModuleSwitch(module)
                    RemoteModuleParser.handleSignInTask(module)
                    RemoteModuleParser.handleSpecialEleLevel(module)
                    RemoteModuleParser.handleGreenNotesLevel(module)
                    RemoteModuleParser.handleGreenNotesExchangeRate(module)
                    RemoteModuleParser.handleGreenNotesNewUserReward(module)
                }
            }
            // Invoked on the IO coroutine, so the callback runs off the main thread.
            success()
        }
    }

    /**
     * The params are sent both as encrypted JSON and as a signature, each produced by
     * RequestSigner.
     */
    private suspend fun requestInitConfig(showLoading: Boolean, params: Map<String, Any?>): BaseResult<InitBean> {
        return requestConfig(showLoading, object : TypeToken<InitBean>() {}) {
            ApiClients.clientApi.initAppData(
                RequestSigner.toEncryptedJson(params), RequestSigner.sign(params)
            )
        }
    }

    /**
     * Only setCoinChangeListener can assign it; it stays null until then.
     */
    var coinChangeListener: DataChangeListener? = null
        private set
    /**
     * Set by startTsConfig; reportTsConfig skips the switch callback while it is null.
     */
    private var tsConfigListener: TSConfigListener? = null

    lateinit var appConfig: AppConfig

    /**
     * Fetches withdraw data into the wallet view model; needTips lets the caller suppress the
     * returned-withdraw dialog.
     */
    fun fetchRemoteConfig(needTips: Boolean) {
        CoroutineScope(Dispatchers.IO).launch {
            val params = mutableMapOf<String, String>()
            val remoteConfigResult =
                requestCoinRemoteConfig(false, params)
            if (remoteConfigResult.isSuccess()) {
                //远程配置成功
                wallet.coinRemoteConfig = remoteConfigResult.data
                wallet.coinRemoteConfig?.also { res ->
                    wallet.setPoints(res.coin_balance)
                    res.withdraw_level_list?.also { levels ->
                        val filteredLevels = ArrayList<CoinLeve>()
                        // Only levels with available_count above 0 are kept, and the first kept
                        // one is marked selected before posting.
                        for (coinLevel in levels) {
                            if (coinLevel.available_count > 0) {
                                filteredLevels.add(coinLevel)
                            }
                        }
                        // If every level has no available count, coinLevels keeps its previous
                        // value instead of being emptied.
                        if (filteredLevels.isNotEmpty()) {
                            filteredLevels[0].isSelect = true
                            wallet.coinLevels.postValue(filteredLevels.toMutableList())
                        }
                    }
                    // Both the server flag and the caller's needTips must be true to show the
                    // dialog.
                    if (res.need_returned_tips && needTips) {
                        showWithdrawFailedDialog()
                    }
                }
            }
        }
    }

    //拿到远程配置的接口
    private suspend fun requestCoinRemoteConfig(
        showLoading: Boolean, params: Map<String, String>
    ): BaseResult<CoinRemoteConfig> {
        return requestConfig(showLoading, object : TypeToken<CoinRemoteConfig>() {}) {
            ApiClients.clientApi.getWithdrawData(
                RequestSigner.toEncryptedJson(params), RequestSigner.sign(params)
            )
        }
    }


    // Tells the server the returned-withdraw tips were shown.
    private suspend fun requestGotReturnedTips(showLoading: Boolean) {
        // Sends an empty parameter map, and the parsed result is not read.
        val params = mutableMapOf<String, String>()
        requestConfig(showLoading, object : TypeToken<Any>() {}) {
            ApiClients.clientApi.gotReturnedTips(
                RequestSigner.toEncryptedJson(params), RequestSigner.sign(params)
            )
        }
    }

    //		解析拿到的加密数据
    private suspend fun <T> requestConfig(
        showLoading: Boolean, token: TypeToken<T>, call: suspend () -> Response<String>
    ): BaseResult<T> {
        // The optional loading window is shown on the main thread for up to 10 seconds; it is
        // cancelled once the call returns, and if the call throws it closes when that duration
        // ends.
        var tip: EasyWindow<*>? = null
        if (showLoading) {
            ActivityUtils.getTopActivity()?.also {
                tip = EasyWindow.with(it).setDuration(10000)
                    .setAnimStyle(android.R.style.Animation_Dialog).setContentView(R.layout.ts_dialog_loading)
            }
            // Display is posted to the main thread because requestConfig is called from IO
            // coroutines.
            MainScope().launch {
                tip?.show()
            }
        }

        try {
            val response = call.invoke()
            tip?.also {
                MainScope().launch {
                    it.cancel()
                }
            }
            // A successful body is encrypted text: it is decrypted, then parsed as BaseResult<T>
            // using a type built from the caller's TypeToken, so the generic data type survives
            // Gson's type erasure.
            if (response.isSuccessful()) {
                //请求成功
                val body = response.body()!!
                val result = CryptoUtils.decrypt(body)
                val type = TypeToken.getParameterized(BaseResult::class.java, token.type).type
                return RequestSigner.gson.fromJson(result, type)
            } else if (response.code() == 500) {
                //请求异常
                val result = response.errorBody()?.string()
                //通用创建异常对象
                val exceptionBean = result?.run {
                    RequestSigner.gson.fromJson(this, BaseResult::class.java)
                }
                // A 500 whose error body gives no code or msg falls back to 2001 and "api
                // exception".
                val code = exceptionBean?.code ?: 2001
                val msg = exceptionBean?.msg ?: "api exception"
                throw AipCodeException(code, msg)
            } else {
                //异常
                throw AipCodeException(response.code(), " Server exception, please try again ")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Exceptions, including the ones thrown just above, end as a BaseResult with null
            // data: an AipCodeException keeps its code and message, anything else gets -1.
            return if (e is AipCodeException) {
                BaseResult(null, e.code, e.msg)
            } else {
                BaseResult(null, -1, " Server exception, please try again ")
            }
        }
    }

    /**
     * Shows the dialog on the main thread and, in parallel on IO, tells the server the tips were
     * shown, whether or not the user confirms.
     */
    fun showWithdrawFailedDialog() {
        ActivityUtils.getTopActivity()?.also {
            MainScope().launch {
                // On confirm, the cash out page opens with pageType 0 unless the top activity is
                // already CashOutActivity by simple class name; a withdraw_failed_dialog_click
                // report is sent either way.
                WithdrawFailedDialog(it, it.getString(R.string.ts_fail_withdraw), onConfirm = {
                    if (it.javaClass.simpleName != "CashOutActivity") {
                        showCashOutPage(0)
                    }
                    ReportHelper.sendReport(this@RewardManager, "withdraw_failed_dialog_click")
                }).show()
            }
            CoroutineScope(Dispatchers.IO).launch {
                requestGotReturnedTips(false)
            }
        }
    }

    /**
     * Notifies the listener once, when the balance first covers the first withdraw level.
     */
    fun checkWithdrawLevel() {
        CoroutineScope(Dispatchers.IO).launch {
            // Waits one second before reading the points and coin levels LiveData values.
            delay(1000)
            val firstReachLevel = LocalDataStore.isFirstReachLevel(LocalDataStore.localData)
            AdLog.logVerbose("1:$firstReachLevel")
            if (!firstReachLevel) {
                val points = wallet.pointsLiveData.value ?: 0
                AdLog.logVerbose("2:${wallet.coinLevels.value?.get(0)}")
                wallet.coinLevels.value?.firstOrNull()?.also {
                    val coins = CoinAmountFormatter.coinsFor(it)
                    AdLog.logVerbose("3:$coins coins：$points")
                    // Both amounts must be positive: coins 5000 with 5200 points fires, while 0
                    // coins never fires.
                    if (coins > 0 && points > 0 && points >= coins) {
                        getCoinListener(this@RewardManager)?.onReachWithdrawLevel()
                        // The flag is only set when the condition holds, so later calls keep
                        // checking until it does.
                        LocalDataStore.markFirstReachLevel(LocalDataStore.localData, true)
                    }
                }
            }
        }
    }


    /**
     * Forwards the event name and params to the analytics event logger.
     */
    fun trackEvent(eventName: String, params: Map<String, String>) {
        AnalyticsManager.EventLogger.logEvent(eventName, params)
    }

    /**
     * type 1 comes from the referrer callback, 2 from the init configs callback and 3 from
     * startTsConfig.
     */
    private fun reportTsConfig(context: Context, type: Int) {
        // Nothing happens unless both remoteConfig and remoteUtm are on.
        if (wallet.remoteState.remoteConfig && wallet.remoteState.remoteUtm) {
            // Types 1 and 2 log the seconds since the singleton was created; type 3 only delivers
            // the switch.
            if (type == 1 || type == 2) {
                val time = ((System.currentTimeMillis() - startTime) / 1000).toInt()
                val params = mutableMapOf("time" to time.toString())
                trackEvent("get_configs_utm", params)
            }
            //回调网赚开关
            tsConfigListener?.also {
                val hasSimCard = DeviceInfo.hasSimCard(context)
                val vpnConnected = DeviceInfo.isVpnConnected(context)
                val deviceRooted = DeviceUtils.isDeviceRooted()
                val simulatorDevice = DeviceInfo.isEmulator(context)
                // The switch reaches the listener as true only when the remote rewardSwitch is on,
                // a SIM is present, no VPN is connected and the device is neither rooted nor an
                // emulator.
                val rewardSwitch =
                    wallet.remoteState.rewardSwitch && hasSimCard && !vpnConnected && !deviceRooted && !simulatorDevice

                AdLog.logVerbose("网赚开关回调：$rewardSwitch")
                it.onTsConfig(
                    TsRemoteConfig(rewardSwitch)
                )
            }
        }
    }

    /**
     * Registers the switch listener, delivers the current switch, starts coin observation and
     * reports retention.
     */
    fun startTsConfig(context: Context, tsConfigListener: TSConfigListener) {
        // Stored before reportTsConfig so the type 3 call can reach the new listener.
        this.tsConfigListener = tsConfigListener
        reportTsConfig(context, 3)
        // CoinObserverSetup is started on the main thread.
        MainScope().launch {
            CoinObserverSetup(this@RewardManager).observe()
        }
        //检查留存
        if (LocalDataStore.getAppRawVersion(LocalDataStore.localData) >= 183) {
            // Retention checks only run when the stored raw version is at least 183 and the
            // current time is later than the install time.
            val installTime = LocalDataStore.getInstallTime(LocalDataStore.localData)
            val currentTime = AdTimeStore.instance.currentTime()
            if (currentTime > installTime) {
                //判断24小时
                if (!LocalDataStore.getBooleanByKey(LocalDataStore.localData, "retain_24")) {
                    // getTimeSpan returns whole units between the two times; the install time
                    // first goes through formatDate and toTimeMillis, and any span above 0 days
                    // reports retain_24 once and sets its flag.
                    val installDays = TimeUtils.getTimeSpan(
                        currentTime,
                        DateFormatter.toTimeMillis(DateFormatter.formatDate(installTime)),
                        1000 * 60 * 60 * 24
                    )
                    Log.d("TAG", "retainLog:day:$installDays ")
                    if (installDays > 0) {
                        ReportHelper.sendReport(this, "retain_24")
                        LocalDataStore.booleanByKey(LocalDataStore.localData, "retain_24", true)
                    }
                }
                if (!LocalDataStore.getBooleanByKey(LocalDataStore.localData, "retain_24_hour")) {
                    // The hour check uses the raw install time: installed at 10:00 and checked at
                    // 09:00 next day gives 23 hours and no report, while 10:00 gives 24, so
                    // retain_24_hour is reported once and flagged.
                    val installHours = TimeUtils.getTimeSpan(
                        currentTime, installTime, 1000 * 60 * 60
                    )
                    Log.d("TAG", "retainLog:hour:$installHours ")
                    if (installHours >= 24) {
                        ReportHelper.sendReport(this, "retain_24_hour")
                        LocalDataStore.booleanByKey(LocalDataStore.localData, "retain_24_hour", true)
                    }
                }
            }
        }

    }

    /**
     * Registers the coin listener and immediately pushes current special progress and total
     * currency, so it starts with current values.
     */
    fun setCoinChangeListener(coinChangeListener: DataChangeListener) {
        AdLog.logVerbose("setCoinChangeListener")
        this.coinChangeListener = coinChangeListener
        notifySpecialProgress()
        wallet.amountLiveData.postValue(LocalDataStore.getTotalCurrency(LocalDataStore.localData))
    }
}
