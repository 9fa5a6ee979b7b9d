package app.analytics

import ad.tracking.AdTracker
import ad.tracking.EventRecord
import api.client.ApiClients
import api.client.RequestSigner
import app.model.EventCategory
import app.util.CryptoUtils
import com.blankj.utilcode.util.ActivityUtils
import com.ixrenix.manager.R
import com.ixrenix.manager.arch.api.bean.AipCodeException
import com.ixrenix.manager.arch.api.bean.BaseResult
import com.ixrenix.manager.arch.bean.InitBean
import com.google.gson.reflect.TypeToken
import com.hjq.window.EasyWindow
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Uploads one event record with its parameters, and deletes the local record only when the server
 * reports success.
 */
class EventUploadJob(private val request: EventRecord, private val params: Map<String, Any>) {

    suspend fun upload() {
        val result = coroutineScope {
            // The upload runs in a child coroutine and returns its result through the
            // continuation, so upload suspends until a BaseResult is resumed.
            suspendCancellableCoroutine { continuation ->
                launch {
                    uploadEvent(
                        false,
                        continuation,
                        request,
                        params
                    )
                }
            }
        }
        // A failed upload keeps its record for the batch upload.
        if (ApiClients.isSuccess(result)) {
            AdTracker.instance.eventDao.delete(request)
        }
    }

    private suspend fun uploadEvent(
        loading: Boolean,
        continuation: CancellableContinuation<BaseResult<InitBean>>,
        request: EventRecord,
        params: Map<String, Any>
    ) {
        var easyWindow: EasyWindow<*>? = null
        // The loading overlay is built only when loading is true, and upload always passes false.
        // Once shown, it closes itself after 10000 ms.
        if (loading) {
            ActivityUtils.getTopActivity()?.let {
                easyWindow = EasyWindow.with<EasyWindow<EasyWindow<*>>>(it)
                    .setDuration(10000)
                    .setAnimStyle(android.R.style.Animation_Dialog)
                    .setContentView(R.layout.ts_dialog_loading)
            }
            // Showing and cancelling the window both run on the main dispatcher, because window
            // operations need the UI thread.
            MainScope().launch {
                easyWindow?.show()
            }
        }
        try {
            val api = ApiClients.biApi
            // Behavior events go to their own endpoint and every other event type uses addAdLog.
            // Both get the same encrypted body and signed payload.
            val response = if (request.eventType == EventCategory.BEHAVIOR.code) {
                api.addBehaviorLog(
                    RequestSigner.toEncryptedJson(params),
                    RequestSigner.sign(params)
                )
            } else {
                api.addAdLog(
                    RequestSigner.toEncryptedJson(params),
                    RequestSigner.sign(params)
                )
            }
            easyWindow?.let {
                MainScope().launch {
                    it.cancel()
                }
            }
            if (response.isSuccessful) {
                // The body is decrypted before parsing. The parameterized TypeToken keeps the
                // InitBean type argument that erasure would otherwise drop.
                val plainText = CryptoUtils.decrypt(response.body())
                val type = TypeToken.getParameterized(
                    BaseResult::class.java,
                    object : TypeToken<InitBean>() {}.type
                ).type

                val result = RequestSigner.gson.fromJson<BaseResult<InitBean>>(plainText, type)
                continuation.resume(result)

            } else if (response.code() == 500) {
                // A 500 response carries a BaseResult error body. If that body is missing, code
                // 2001 and "api exception" are used instead.
                val codeBean = response.errorBody()
                    ?.string()?.let {
                        RequestSigner.gson.fromJson(
                            it,
                            BaseResult::class.java
                        )
                    }
                throw AipCodeException(
                    codeBean?.code ?: 2001,
                    codeBean?.msg ?: "api exception"
                )
            } else {
                throw AipCodeException(
                    response.code(),
                    " Server exception, please try again "
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Exceptions become a BaseResult with null data, so the caller gets a failure value
            // rather than an exception. Non-API errors get code -1.
            when (e) {
                is AipCodeException -> {
                    continuation.resume(
                        BaseResult(
                            code = e.code,
                            msg = e.msg,
                            data = null
                        )
                    )
                }

                else -> {
                    continuation.resume(
                        BaseResult(
                            code = -1,
                            msg = " Server exception, please try again ",
                            data = null
                        )
                    )
                }
            }
        }
    }
}
