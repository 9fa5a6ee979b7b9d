/*
 * Collects report parameters, encrypts and signs them, and sends them through the userAttribute
 * API. load suspends in a coroutineScope while a child coroutine makes the request and resumes the
 * suspended continuation with a BaseResult<InitBean>. Successful bodies are decrypted and parsed,
 * and failures become a BaseResult that holds only a code and a message.
 */
package app.reward

import api.client.ApiClients
import api.client.RequestSigner
import app.analytics.LocalDataStore
import app.util.CryptoUtils
import com.blankj.utilcode.util.ActivityUtils
import com.ixrenix.manager.R
import com.ixrenix.manager.arch.api.bean.AipCodeException
import com.ixrenix.manager.arch.api.bean.BaseResult
import com.ixrenix.manager.arch.bean.InitBean
import com.google.gson.reflect.TypeToken
import com.hjq.window.EasyWindow
import java.lang.reflect.Type
import java.util.Locale
import kotlin.coroutines.resume
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * 激励 report 参数加载
 */
internal class ReportParamsLoader(private val manager: RewardManager) {

    suspend fun load() {
        val params = mutableMapOf<String, Any>()
        params["medium"] = WalletViewModelHolder.getInstance().remoteState.mediumID()
        // Locale language codes are lower case, so "en" is sent as "EN".
        params["lang_code"] = Locale.getDefault().language.uppercase()
        params["network"] = manager.appConfig.networkType
        params["install_date"] = manager.appConfig.installTime
        params["keep_days"] = LocalDataStore.updateKeepDays(LocalDataStore.getLocalData())

        // The launched request is a child of this scope, so load does not return until that child
        // finishes and the continuation has been resumed.
        coroutineScope { // this: CoroutineScope
            suspendCancellableCoroutine<BaseResult<InitBean>?> { continuation ->

                launch {
                    var window: EasyWindow<*>? = null
                    val isProgress = false
                    if (isProgress) {
                        val activity = ActivityUtils.getTopActivity()
                        if (activity != null) {
                            window = EasyWindow.with(activity).setDuration(10000)
                                .setAnimStyle(android.R.style.Animation_Dialog)
                                .setContentView(R.layout.ts_dialog_loading)
                        }
                        MainScope().launch {
                            window?.show()
                        }
                    }
                    // Every path through this try ends in one resume: directly on success, or
                    // through the catch for anything thrown.
                    try {
                        var baseResult: BaseResult<InitBean>?
                        val encryptedBody = RequestSigner.toEncryptedJson(params)
                        val sign = RequestSigner.sign(params)
                        val response =
                            ApiClients.clientApi.userAttribute(encryptedBody, sign)
                        window?.let {
                            MainScope().launch {
                                it.cancel()
                            }
                        }
                        if (response.isSuccessful) {
                            val body = response.body()
                            val jsonStr = CryptoUtils.decrypt(body)
                            // A parameterized Type is built because Gson cannot recover the
                            // InitBean type argument of BaseResult from a class literal alone.
                            val resultType: Type =
                                TypeToken.getParameterized(BaseResult::class.java, object : TypeToken<InitBean>() {}.type).type
                            baseResult = RequestSigner.gson.fromJson<BaseResult<InitBean>>(jsonStr, resultType)
                            continuation.resume(baseResult)
                        } else if (response.code() == 500) {
                            var errorResult: BaseResult<*>? = null
                            response.errorBody()?.string()?.let {
                                errorResult = RequestSigner.gson.fromJson(it, BaseResult::class.java)
                            }
                            val code = errorResult?.code ?: 2001
                            val msg = errorResult?.msg ?: "api exception"
                            // These throws are caught below and turned into a result instead of
                            // leaving load.
                            throw AipCodeException(code, msg)
                        } else {
                            throw AipCodeException(response.code(), " Server exception, please try again ")
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // AipCodeException keeps its own code and message, so a 404 gives code 404
                        // with the server-exception text. Any other exception gives code -1.
                        if (e is AipCodeException) {
                            continuation.resume(
                                BaseResult<InitBean>(null, e.code, e.msg)
                            )
                        } else {
                            continuation.resume(
                                BaseResult<InitBean>(null, -1, " Server exception, please try again ")
                            )
                        }
                    }
                }
            }
        }
    }
}
