/*
 * Submits a withdrawal for the chosen payment account, then handles the outcome on the main
 * thread. Parameters come from a fresh apply id, the remote coin config and the level selected in
 * the fragment's adapter. They are sent encrypted and signed, and the call is bridged into a
 * suspending result through suspendCancellableCoroutine. Every path (success, HTTP error or thrown
 * exception) resumes with a BaseResult instead of throwing, so the follow-up block always runs. On
 * success it reports a first withdrawal for new installs, stores the apply id and may start cash
 * polling.
 */
package coin.withdraw.ui

import api.client.ApiClients
import api.client.RequestSigner
import app.analytics.AnalyticsHelper
import app.analytics.CashPoller
import app.analytics.LocalDataStore
import app.reward.ReportHelper
import app.reward.RewardManager
import app.reward.WalletViewModelHolder
import app.util.CryptoUtils
import app.util.ToastHelper
import com.blankj.utilcode.util.ActivityUtils
import com.ixrenix.manager.R
import com.ixrenix.manager.arch.api.bean.AipCodeException
import com.ixrenix.manager.arch.api.bean.BaseResult
import com.ixrenix.manager.arch.api.bean.PaymentAccount
import com.google.gson.reflect.TypeToken
import com.hjq.window.EasyWindow
import kotlin.coroutines.resume
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/** 兑换支付账户 */
suspend fun withdrawApply(fragment: CashOutFragment, paymentAccount: PaymentAccount) {
        val currentPkg = fragment.requireActivity().packageName
        // Package name, device id and the current millis are hashed, so each call gets a new id; the
        // same id is stored locally after a successful apply.
        val applyId = CryptoUtils.md5(
            currentPkg + RewardManager.instance.appConfig.deviceId + System.currentTimeMillis()
        )
        val walletConfig = WalletViewModelHolder.getInstance().coinRemoteConfig

        val level = CashOutFragment.levelAdapterOf(fragment).selectedLevel
        // A null config or level is not dropped: Kotlin's nullable toString() sends the literal
        // string "null" for that key.
        val withdrawParams = mutableMapOf(
            "apply_id" to applyId,
            "config_id" to walletConfig?.config_id.toString(),
            "level_code" to level?.level_code.toString(),
            "target_org" to paymentAccount.target_org.toString()
        )
        // coroutineScope waits for the child launched inside, so this function suspends until the
        // continuation is resumed with a result.
        val result = coroutineScope {
            suspendCancellableCoroutine<BaseResult<Any?>> { continuation ->
                launch {
                    // The window attaches to whatever activity is on top, which need not be the
                    // fragment's own. With no top activity, no loading UI appears. The duration of
                    // 1000 * 10 ms closes it on its own after ten seconds.
                    val loadingWindow = ActivityUtils.getTopActivity()?.let {
                        EasyWindow.with(it)
                            .setDuration(1000 * 10)
                            .setAnimStyle(android.R.style.Animation_Dialog)
                            .setContentView(R.layout.ts_dialog_loading)
                    }
                    // Showing and cancelling go through MainScope so window work runs on the main
                    // thread, whichever dispatcher runs the request.
                    MainScope().launch {
                        loadingWindow?.show()
                    }

                    try {
                        val response = ApiClients.clientApi.applyWithdraw(
                            RequestSigner.toEncryptedJson(withdrawParams),
                            RequestSigner.sign(withdrawParams)
                        )
                        loadingWindow?.let { window ->
                            MainScope().launch {
                                window.cancel()
                            }
                        }

                        if (response.isSuccessful) {
                            // The body is decrypted first, then parsed as BaseResult with an
                            // untyped payload.
                            val resultBean: BaseResult<Any?> = RequestSigner.gson.fromJson(
                                CryptoUtils.decrypt(response.body()),
                                TypeToken.getParameterized(
                                    BaseResult::class.java,
                                    object : TypeToken<Any>() {}.type
                                ).type
                            )
                            continuation.resume(resultBean)
                        } else {
                            // Only a 500 is expected to carry a BaseResult in its error body. A
                            // missing body or missing fields fall back to 2001 and "api
                            // exception". Any other status becomes the code itself, so a 404
                            // yields code 404.
                            if (response.code() == 500) {
                                val errorJson = response.errorBody()?.string()
                                val errorResult = errorJson?.let {
                                    RequestSigner.gson.fromJson(it, BaseResult::class.java)
                                }
                                val errorCode = errorResult?.code ?: 2001
                                val errorMsg = errorResult?.msg ?: "api exception"
                                throw AipCodeException(errorCode, errorMsg)
                            }
                            throw AipCodeException(response.code(), " Server exception, please try again ")
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // AipCodeException keeps its code and message. Any other failure,
                        // including a decrypt or parse error on a successful response, resumes
                        // with code -1.
                        if (e is AipCodeException) {
                            continuation.resume(BaseResult(null, e.code, e.msg))
                        } else {
                            continuation.resume(BaseResult(null, -1, " Server exception, please try again "))
                        }
                    }
                }
            }
        }

        MainScope().launch {
            if (ApiClients.checkSuccess(result, true)) {
                if (AnalyticsHelper.isNewInstall()) {
                    // The stored first-withdraw flag makes the "new_first_withdraw" report fire
                    // only once per local data store.
                    if (!LocalDataStore.isFirstWithdraw(LocalDataStore.getLocalData())) {
                        ReportHelper.sendReport(
                            RewardManager.instance, "new_first_withdraw"
                        )
                        LocalDataStore.firstWithdraw(LocalDataStore.getLocalData(), true)
                    }
                }

                ToastHelper.showToastRes(R.string.ts_success)

                // The level is read again after the request. If nothing is selected now, the
                // config refresh, the apply-id storage and polling are all skipped, even though
                // the toast was shown.
                val selectedLevel = CashOutFragment.levelAdapterOf(fragment).selectedLevel
                selectedLevel?.let {
                    RewardManager.instance.fetchRemoteConfig(false)
                    LocalDataStore.applyId(LocalDataStore.getLocalData(), applyId)
                    if (it.auto_pay) {
                        // polls the status of the apply id stored above
                        CashPoller.Launcher.start()
                    }
                }
            }
        }
    }
