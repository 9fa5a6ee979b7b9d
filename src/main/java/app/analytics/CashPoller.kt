/*
 * Polls the server for the status of a withdrawal identified by a locally stored apply id.
 * Launcher.start resets the tick count and schedules the shared instance every 3 seconds. Each
 * tick launches an IO coroutine that sends a signed, encrypted request, then decrypts and parses
 * the reply into BaseResult<CoinRecord>. HTTP and other failures are turned into error results
 * rather than thrown. Status 3, -1 or -2, or the tick limit, calls stop(), which clears the apply
 * id and cancels the schedule.
 */
package app.analytics

import com.blankj.utilcode.util.ActivityUtils
import com.ixrenix.manager.R
import com.ixrenix.manager.arch.api.bean.AipCodeException
import com.ixrenix.manager.arch.api.bean.BaseResult
import com.ixrenix.manager.arch.api.bean.CoinRecord
import com.google.gson.reflect.TypeToken
import com.hjq.window.EasyWindow
import api.client.ApiClients
import api.client.RequestSigner
import app.reward.ReportHelper
import app.reward.RewardManager
import app.util.CryptoUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import retrofit2.Response
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume

class CashPoller : Runnable {
    /**
     * Ticks since the last start; reset by Launcher.start and changed only while synchronized on
     * the poller.
     */
    var count = 0
    var future: ScheduledFuture<*>? = null
    /**
     * One thread, but each tick only launches a coroutine on Dispatchers.IO and returns, so
     * network work from several ticks can overlap.
     */
    private val executor = ScheduledThreadPoolExecutor(1, Executors.defaultThreadFactory())
    fun stop() {
        // Clearing the id makes any tick that starts afterward return early, even one already
        // queued before the cancel.
        LocalDataStore.applyId(LocalDataStore.localData, "")
        if (future != null) future!!.cancel(true)
    }

    /**
     * Returns as soon as the coroutine is launched, so the executor thread never waits on the
     * request.
     */
    override fun run() {
        val coroutineScope = CoroutineScope(Dispatchers.IO)
        coroutineScope.launch {
            // return@launch leaves the whole coroutine, so a tick with no id also skips the count
            // update at the end.
            if (LocalDataStore.getApplyId(LocalDataStore.localData).isEmpty()) return@launch
            val params = mutableMapOf<String, Any?>()
            params["apply_id"] = LocalDataStore.getApplyId(LocalDataStore.localData)
            val result = coroutineScope {
                // Turns the inner request into a suspending value; each path through the try/catch
                // below resumes exactly once, so the await always completes.
                suspendCancellableCoroutine<BaseResult<CoinRecord>> {
                    launch {
                        var loading = false
                        var dialog: EasyWindow<*>? = null
                        if (loading) {
                            val topActivity = ActivityUtils.getTopActivity()

                            if (topActivity != null) {
                                dialog = EasyWindow.with(topActivity)
                                    .setDuration(10000)
                                    .setAnimStyle(android.R.style.Animation_Dialog)
                                    .setContentView(R.layout.ts_dialog_loading)
                            }
                            MainScope().launch {
                                dialog?.show()
                            }
                        }
                        try {
                            val api = ApiClients.clientApi

                            // The same one-entry params map is sent encrypted as the body and also
                            // signed.
                            val response: Response<String> = api.checkWithdrawRecord(
                                RequestSigner.toEncryptedJson(params),
                                RequestSigner.sign(params)
                            )
                            dialog?.let { window ->
                                MainScope().launch {
                                    window.cancel()
                                }
                            }
                            if (response.isSuccessful) {

                                // A null body makes this cast throw, which ends in the generic -1
                                // result below.
                                val json = response.body() as String
                                val decrypted = CryptoUtils.decrypt(json)

                                // The body is ciphertext; after decrypting, the generic type is
                                // built at runtime so Gson fills data as a CoinRecord rather than
                                // a map.
                                val type = TypeToken.getParameterized(
                                    BaseResult::class.java,
                                    CoinRecordType().type
                                ).type
                                val bean = RequestSigner.gson.fromJson<BaseResult<CoinRecord>>(decrypted, type)

                                it.resume(bean)


                            } else {
                                // A 500 body is parsed as BaseResult and its code and msg are
                                // reused, falling back to 2001 and "api exception"; any other
                                // status becomes the code, e.g. 404 gives code 404.
                                if (response.code() == 500) {
                                    val errorBody = response.errorBody()?.string()
                                    val errorBean = if (errorBody != null) {
                                        RequestSigner.gson.fromJson(
                                            errorBody,
                                            BaseResult::class.java
                                        )
                                    } else {
                                        null
                                    }

                                    throw AipCodeException(
                                        errorBean?.code ?: 2001,
                                        errorBean?.msg ?: "api exception"
                                    )
                                } else {
                                    throw AipCodeException(
                                        response.code(),
                                        " Server exception, please try again "
                                    )
                                }


                            }

                        } catch (throwable: Exception) {
                            // AipCodeException keeps its code and message; anything else, such as
                            // a network or JSON error, becomes code -1.
                            throwable.printStackTrace()
                            if (throwable is AipCodeException) {
                                it.resume(
                                    BaseResult(
                                        data = null,
                                        throwable.code,
                                        throwable.msg
                                    )
                                )
                            } else {
                                it.resume(
                                    BaseResult(
                                        data = null,
                                        -1,
                                        msg = " Server exception, please try again "
                                    )
                                )
                            }
                        }

                    }
                }
            }

            // Only a successful result that carries data is acted on; failures and other statuses
            // just let the tick count advance.
            if (ApiClients.isSuccess(result)) {
                if (result.data != null) {
                    // Status 3 shows the startup popup on the main thread and, within 24 hours of
                    // install, sends the new_cash_revieve report before stopping.
                    if (result.data!!.status == 3) {
                        MainScope().launch {

                            RewardManager.showStartupPopup()

                        }
                        if (AnalyticsHelper.isNewInstall()) {
                            ReportHelper.sendReport(
                                RewardManager.instance,
                                "new_cash_revieve"
                            )
                        }
                        stop()
                    }
                    // Statuses -1 and -2 also stop polling; only error_code INVALID_ACCOUNT also
                    // shows the failure dialog.
                    if (result.data!!.status == -1
                        || result.data!!.status == -2
                    ) {
                        if (result.data!!.error_code == "INVALID_ACCOUNT") {
                            RewardManager.instance.showWithdrawFailedDialog()
                        }
                        stop()
                    }
                }

            }
            // The poller stops on the tick that finds count at 20, which is the 21st tick. At a
            // 3-second period that is about 63 seconds after start. Overlapping ticks count one at
            // a time.
            synchronized(this@CashPoller) {
                if (count == 20) {
                    // Stopping here also clears the apply id, so later starts do nothing until a
                    // new id is stored.
                    stop()
                } else {
                    count++
                }
            }
        }
    }

    /**
     * Holds the single poller that the companion and Launcher share, so its executor, count and
     * future carry over between starts.
     */
    object Holder {
        val instance = CashPoller()
    }

    /**
     * Subclassing TypeToken captures CoinRecord as a Type for building the parameterized
     * BaseResult type.
     */
    class CoinRecordType : TypeToken<CoinRecord>()

    companion object {
        val instance: CashPoller = Holder.instance
    }

    object Launcher {
        fun start() {
            val poller = instance
            // Scheduling happens only when applyId returns a non-empty value; otherwise start does
            // nothing.
            if (LocalDataStore.applyId(
                    LocalDataStore.localData, null
                ).isNotEmpty()
            ) {
                poller.count = 0
                // The first tick runs 3 seconds after start, then every 3 seconds until stop
                // cancels this future.
                poller.future =
                    poller.executor
                        .scheduleAtFixedRate(poller, 3, 3, TimeUnit.SECONDS)
            }
        }
    }
}
