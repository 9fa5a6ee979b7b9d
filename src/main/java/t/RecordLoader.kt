/*
 * Fetches records from the getWithdrawRecord endpoint and pushes them into the adapter of the
 * RecordActivity. load suspends while a child coroutine sends the encrypted, signed request,
 * decrypts and parses the body, and resumes with a BaseResult. Failures inside that request are
 * turned into a BaseResult with a code and message instead of being thrown out of load. Only a
 * successful result with non-null content updates the screen, on the main scope, by toggling the
 * empty view and refreshing the adapter. The activity's adapter and emptyView must already exist
 * when load runs.
 */
package t

import android.view.View
import api.client.ApiClients.clientApi
import api.client.RequestSigner.sign
import api.client.RequestSigner.gson
import api.client.RequestSigner.toEncryptedJson
import app.util.CryptoUtils.decrypt
import com.blankj.utilcode.util.ActivityUtils
import com.ixrenix.manager.R
import com.ixrenix.manager.arch.api.bean.AipCodeException
import com.ixrenix.manager.arch.api.bean.BaseResult
import com.ixrenix.manager.arch.api.bean.RecordData
import com.ixrenix.manager.ui.record.RecordActivity
import com.google.gson.reflect.TypeToken
import com.hjq.window.EasyWindow
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

class RecordLoader(private val activity: RecordActivity) {
    suspend fun load() {
        // Always requests page 1 with a limit of 100; nothing here asks for later pages.
        val params = mutableMapOf<String, Any>(
            "limit" to 100,
            "page" to 1
        )

        // coroutineScope gives the inner launch a scope. load does not return until that child has
        // finished and the continuation has been resumed.
        val result = coroutineScope {
            // Both the success branch and the catch block resume cont. An error thrown in the try
            // therefore reaches load as a BaseResult rather than as an exception.
            suspendCancellableCoroutine<BaseResult<RecordData>> { cont ->
                launch {
                    val showDialog = false
                    var window: EasyWindow<*>? = null
                    if (showDialog) {
                        window = ActivityUtils.getTopActivity()?.let {
                            EasyWindow.with(it)
                                .setDuration(10000)
                                .setAnimStyle(android.R.style.Animation_Dialog)
                                .setContentView(R.layout.ts_dialog_loading)
                        }
                        MainScope().launch {
                            window?.show()
                        }
                    }

                    try {
                        // The same map is sent twice, once as encrypted JSON and once passed to
                        // sign.
                        val response = clientApi.getWithdrawRecord(
                            toEncryptedJson(params),
                            sign(params)
                        )

                        window?.let { shownWindow ->
                            MainScope().launch {
                                shownWindow.cancel()
                            }
                        }

                        if (response.isSuccessful) {
                            // The body is decrypted first, and the resulting JSON string is then
                            // parsed.
                            val decrypted = decrypt(response.body())
                            // Builds the full generic type BaseResult<RecordData> so Gson fills
                            // the data field as RecordData. Parsing with BaseResult::class.java
                            // alone would lose the type argument.
                            val type = TypeToken.getParameterized(
                                BaseResult::class.java,
                                object : TypeToken<RecordData>() {}.type
                            ).type
                            val result: BaseResult<RecordData> = gson.fromJson(decrypted, type)
                            cont.resumeWith(Result.success(result))
                        } else {
                            // A 500 response has its error body parsed as a plain BaseResult to
                            // read its code and msg. If the body or either field is missing, code
                            // 2001 and "api exception" are used.
                            if (response.code() == 500) {
                                val errorBody = response.errorBody()?.string()
                                val errorResult = if (errorBody != null) {
                                    gson.fromJson(errorBody, BaseResult::class.java)
                                } else null

                                throw AipCodeException(
                                    errorResult?.code ?: 2001,
                                    errorResult?.msg ?: "api exception"
                                )
                            } else {
                                // Any other non-2xx status becomes an AipCodeException that
                                // carries the HTTP code itself, for example 404.
                                throw AipCodeException(
                                    response.code(),
                                    " Server exception, please try again "
                                )
                            }
                        }


                    } catch (e: Exception) {
                        e.printStackTrace()
                        // An AipCodeException keeps its own code and message. Any other exception,
                        // such as a network or parse failure, maps to code -1.
                        if (e is AipCodeException) {
                            cont.resumeWith(
                                Result.success(
                                    BaseResult(
                                        null,
                                        e.code,
                                        e.msg
                                    )
                                )
                            )
                        } else {
                            cont.resumeWith(
                                Result.success(
                                    BaseResult(
                                        null,
                                        -1,
                                        " Server exception, please try again "
                                    )
                                )
                            )
                        }
                    }
                }
            }
        }

        // When isSuccess is false nothing is changed, so the list keeps whatever it showed before.
        if (result.isSuccess()) {
            val recordsList = result.data?.content

            if (recordsList != null) {
                // MainScope dispatches on the main thread, where view changes must be made.
                MainScope().launch {
                    // An empty list shows the empty view and still replaces the adapter's records,
                    // which clears the old rows.
                    activity.emptyView.visibility = if (!recordsList.isEmpty()) View.GONE else View.VISIBLE
                    activity.adapter.records = recordsList
                    activity.adapter.notifyDataSetChanged()
                }
            }
        }

    }
}
