/*
 * Refreshes the wallet's payment accounts from the server. refresh calls fetch without a loading
 * window. fetch suspends on a cancellable continuation and launches request, which signs and
 * encrypts the parameters, calls the account-list endpoint and resumes the continuation with the
 * decrypted result. Error statuses and caught exceptions become a result with null data instead of
 * being thrown, so refresh only checks for success before updating the shared view model list in
 * place.
 */
package app.reward

import com.blankj.utilcode.util.ActivityUtils
import com.ixrenix.manager.R
import com.ixrenix.manager.arch.api.bean.AipCodeException
import com.ixrenix.manager.arch.api.bean.BaseResult
import com.ixrenix.manager.arch.api.bean.PaymentAccount
import com.google.gson.reflect.TypeToken
import com.hjq.window.EasyWindow
import api.client.ApiClients
import api.client.RequestSigner
import app.util.CryptoUtils
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * 提现账户刷新器。
 * 从服务器拉取最新的提现账户列表并更新本地状态。
 */
object PaymentAccountRefresher {

    /**
     * Only accounts already in the list are updated, matched by target_org. Server accounts with
     * no match are not added, and nothing happens when the list is null or the call fails.
     */
    suspend fun refresh() {
        val params = mutableMapOf<String, Any>()
        val result = PaymentAccountFetcher.fetch(false, params)

        if (ApiClients.isSuccess(result)) {
            result.data?.let { newAccounts ->
                WalletViewModelHolder.getInstance().paymentAccounts.value?.let { currentAccounts ->
                    for (i in currentAccounts.indices) {
                        val currentAccount = currentAccounts[i]

                        newAccounts.find { it.target_org == currentAccount.target_org }?.let {
                            currentAccount.target_org     = it.target_org
                            currentAccount.payment_method = it.payment_method
                            currentAccount.account_no     = it.account_no
                            currentAccount.fullname       = it.fullname
                        }

                        // The fields change on the same objects, so posting the same list
                        // reference is what notifies observers. postValue also allows this to run
                        // off the main thread.
                        WalletViewModelHolder.getInstance().paymentAccounts
                            .postValue(WalletViewModelHolder.getInstance().paymentAccounts.value)
                    }
                }
            }
        }
    }

    /**
     * 提现账户拉取器
     */
    object PaymentAccountFetcher {

        suspend fun fetch(
            showLoading: Boolean,
            params: MutableMap<String, Any>
        ): BaseResult<List<PaymentAccount>> {
            // The launched child resumes the continuation from inside request, and coroutineScope
            // also waits for that child to finish before returning.
            return coroutineScope {
                suspendCancellableCoroutine { continuation ->
                    launch {
                        PaymentAccountRequest.request(showLoading, continuation, params)
                    }
                }
            }
        }

        object PaymentAccountRequest {

            suspend fun request(
                showLoading: Boolean,
                continuation: CancellableContinuation<BaseResult<List<PaymentAccount>>>,
                params: MutableMap<String, Any>
            ) {
                // The loading window is created only when a top activity exists and lasts at most
                // 10000 ms. Showing and cancelling it go through the main thread.
                var easyWindow: EasyWindow<*>? = null
                if (showLoading) {
                    (ActivityUtils.getTopActivity())?.let {
                        easyWindow = EasyWindow.with<EasyWindow<Any>>(it)
                            .setDuration(10000)
                            .setAnimStyle(android.R.style.Animation_Dialog)
                            .setContentView(R.layout.ts_dialog_loading)
                    }
                    MainScope().launch { easyWindow?.show() }
                }
                try {
                    val clientApi = ApiClients.clientApi

                    // The signature is computed from the same params map as the encrypted body.
                    val encryptedBody = RequestSigner.toEncryptedJson(params)
                    val sign = RequestSigner.sign(params)
                    val response = clientApi.getAccountList(encryptedBody, sign)

                    easyWindow?.let { window ->
                        MainScope().launch { window.cancel() }
                    }

                    when {
                        response.isSuccessful -> {
                            // 解密 JSON
                            val json =
                                CryptoUtils.decrypt(response.body() as String)
                            // Gson needs the full type BaseResult<List<PaymentAccount>> here,
                            // because a plain class token would lose the list's element type.
                            val resultType = TypeToken.getParameterized(
                                BaseResult::class.java,
                                PaymentAccountListType().type
                            ).type
                            val result: BaseResult<List<PaymentAccount>> =
                                RequestSigner.gson.fromJson(json, resultType)
                            continuation.resume(result)

                        }
                        // A 500 body is read as a BaseResult. With no body, the code falls back to
                        // 2001 and the message to "api exception".
                        response.code() == 500 -> {
                            val rawBody = response.errorBody()?.string()
                            val errorBean = rawBody?.let {
                                RequestSigner.gson.fromJson(it, BaseResult::class.java)
                            }
                            val errCode = errorBean?.code ?: 2001
                            val errMsg  = errorBean?.msg  ?: "api exception"
                            // This exception, like the one for other status codes, is caught below
                            // and becomes the resumed result. For example, a 404 gives the caller
                            // code 404 with null data.
                            throw AipCodeException(errCode, errMsg)
                        }
                        else -> throw AipCodeException(
                            response.code(),
                            " Server exception, please try again "
                        )
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    // Each caught exception resumes the continuation. An AipCodeException keeps
                    // its code and message, and any other exception gives code -1.
                    when (ex) {
                        is AipCodeException ->
                            continuation.resume(BaseResult(null, ex.code, ex.msg))
                        else ->
                            continuation.resume(
                                BaseResult(null, -1, " Server exception, please try again ")
                            )
                    }
                }
            }

            // 定义 PaymentAccount 列表的 TypeToken
            class PaymentAccountListType : TypeToken<List<PaymentAccount>>()
        }
    }
}
