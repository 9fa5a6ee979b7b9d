/*
 * Lets the user edit one saved payout account's number and, for some providers, full name, then
 * saves the change to the server and updates the shared cached account list. onCreate fills the
 * fields from the account and wires the modify and close buttons to the companion functions.
 * onModifyClick validates the input, then runs the request on an IO coroutine behind a loading
 * window. The response is decrypted and parsed into a BaseResult, and exceptions thrown during the
 * call become a BaseResult carrying an error code. Back on the main thread, a passing result
 * rewrites the matching cached entries, reposts the list, dismisses the dialog and shows a toast.
 */
package app.payment

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.FragmentActivity
import api.client.ApiClients
import api.client.RequestSigner
import app.analytics.CoinAmountFormatter
import app.model.PaymentProvider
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
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * The account's target_org decides which fields are shown, whether full name is required, and
 * which cached entries are overwritten after a save.
 */
class AccountEditDialog(
    ctx: FragmentActivity, val account: PaymentAccount
) : AppCompatDialog(ctx) {
    companion object {
        fun onModifyClick(
            accountEdit: AppCompatEditText?,
            fullNameEdit: AppCompatEditText?,
            dialog: AccountEditDialog,
            view: View?,
        ) {
            val accountText = accountEdit?.text.toString()
            val fullNameText = fullNameEdit?.text.toString()
            // Account number is required for every provider, but full name is only enforced for
            // PAYMAYA; for PAGBANK the field is shown yet may be saved empty.
            if (accountText.isEmpty()) {
                ToastHelper.showToastRes(R.string.ts_account_not_null)
            } else if (dialog.account.target_org == PaymentProvider.PAYMAYA.code && fullNameText.isEmpty()) {
                ToastHelper.showToastRes(R.string.ts_full_name_not_null)
            } else {
                // The report is sent before the request, so it is recorded even when the save
                // later fails.
                ReportHelper.sendReport(RewardManager.InstanceHolder.instance, "withdraw_account_modify")

                // This scope is not tied to the dialog, so the request and its follow-up keep
                // running if the dialog is dismissed meanwhile.
                CoroutineScope(Dispatchers.IO).launch {
                    val params = mutableMapOf<String, Any?>(
                        "target_org" to dialog.account.target_org.toString(),
                        "fullname" to fullNameText,
                        "account_no" to accountText,
                    )
                    // Bridges the request coroutine into a single suspending result
                    val result = coroutineScope {
                        // The inner launch resumes the continuation once on each path: after
                        // parsing on success, or from the catch block for HTTP errors and
                        // exceptions. For example, a 404 ends as BaseResult(null, 404, " Server
                        // exception, please try again ").
                        suspendCancellableCoroutine<BaseResult<Any>> { continuation ->
                            launch {
                                // This local shadows the dialog parameter, so inside this launch
                                // "dialog" means the loading window, not the AccountEditDialog.
                                var dialog: EasyWindow<*>? = null
                                if (true) {
                                    val topActivity = ActivityUtils.getTopActivity()
                                    if (topActivity != null) {
                                        dialog = EasyWindow.with(topActivity)
                                            .setDuration(10000)
                                            .setAnimStyle(android.R.style.Animation_Dialog)
                                            .setContentView(R.layout.ts_dialog_loading)
                                    }
                                    // This block runs on Dispatchers.IO, so the window is shown
                                    // from a main-thread coroutine.
                                    MainScope().launch {
                                        dialog?.show()
                                    }
                                }
                                try {
                                    val response =
                                        ApiClients.clientApi.upsertAccount(
                                            RequestSigner.toEncryptedJson(params),
                                            RequestSigner.sign(params)
                                        )
                                    // Reached only when upsertAccount returns; if the call throws,
                                    // this is skipped and the window is left to its 10000 ms
                                    // duration.
                                    dialog?.let {
                                        MainScope().launch {
                                            it.cancel()
                                        }
                                    }
                                    if (response.isSuccessful) {
                                        // Only the success body is decrypted; the 500 error body
                                        // below is parsed as plain JSON.
                                        val body =
                                            CryptoUtils.decrypt(
                                                response.body()
                                            )
                                        // The parameterized type makes Gson build a BaseResult
                                        // whose payload type is Any.
                                        val type = TypeToken.getParameterized(
                                            BaseResult::class.java,
                                            object : TypeToken<Any>() {}.type
                                        ).type
                                        val parsedResult: BaseResult<Any> =
                                            RequestSigner.gson
                                                .fromJson(body, type)
                                        continuation.resume(parsedResult)
                                        // Ends the child right after resuming, so the catch block
                                        // cannot resume the continuation a second time.
                                        return@launch
                                    } else {
                                        when (response.code()) {
                                            500 -> {
                                                // With a 500 body such as code 3005 and a message,
                                                // that code and message are kept; a missing body,
                                                // code or message falls back to 2001 or "api
                                                // exception".
                                                val errorJson =
                                                    response.errorBody()?.string()
                                                val errorResult =
                                                    errorJson?.let {
                                                        RequestSigner.gson
                                                            .fromJson(it, BaseResult::class.java)
                                                    }
                                                throw AipCodeException(
                                                    errorResult?.code ?: 2001,
                                                    errorResult?.msg ?: "api exception"
                                                )
                                            }

                                            else -> {
                                                // For any other failing status, the HTTP status code
                                                // itself becomes the result code.
                                                throw AipCodeException(
                                                    response.code(),
                                                    " Server exception, please try again "
                                                )
                                            }
                                        }
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    // The AipCodeExceptions thrown above land here too: they keep
                                    // their code and message, while every other exception becomes
                                    // code -1.
                                    e.takeIf { it is AipCodeException }?.let { error ->
                                        continuation.resume(
                                            BaseResult(
                                                null,
                                                (error as AipCodeException).code,
                                                error.msg
                                            )
                                        )
                                    } ?: continuation.resume(
                                        BaseResult(
                                            null,
                                            -1,
                                            " Server exception, please try again "
                                        )
                                    )
                                }
                            }
                        }
                    }

                    // The result is handled on the main thread; on failure this block only runs
                    // checkSuccess and leaves the dialog open.
                    MainScope().launch {
                        if (ApiClients.checkSuccess(result, true)) {
                            // Update the cached account list with the edited values
                            val accounts = WalletViewModelHolder.getInstance().paymentAccounts.value
                            // Matching is by target_org, so every cached entry of the same
                            // provider gets the new values, edited in place.
                            accounts?.forEach { item ->
                                if (item.target_org == dialog.account.target_org) {
                                    item.account_no = accountText
                                    item.fullname = fullNameText
                                }
                            }
                            // The same list is posted again so observers are notified, because the
                            // in-place edits alone do not change the held value.
                            WalletViewModelHolder.getInstance().paymentAccounts
                                .postValue(WalletViewModelHolder.getInstance().paymentAccounts.value)
                            // Here dialog is the companion parameter again, because the
                            // loading-window local is scoped to the inner launch.
                            dialog.dismiss()
                            ToastHelper.showToastRes(R.string.ts_success)
                            RewardManager.showStartupPopup()
                        }
                    }
                }
            }
        }

        /**
         * Since the dialog is not cancelable, this button is how the user leaves without saving.
         */
        fun onCloseClick(dialog: AccountEditDialog, view: View?) {
            dialog.dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back presses and outside taps do not close the dialog, so it closes only through the
        // close button or after a successful save.
        setCancelable(false)
        setContentView(R.layout.dialog_user_account)

        // A transparent window background lets the layout's own drawing show instead of the
        // default dialog frame.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val accountEdit = findViewById<AppCompatEditText>(R.id.ts_et_account)
        val tvPlatform = findViewById<TextView>(R.id.ts_tv_platform)
        val ivPlatform = findViewById<ImageView>(R.id.ts_iv_platform)
        val fullNameEdit = findViewById<AppCompatEditText>(R.id.ts_et_full_name)
        val fullNameTv = findViewById<TextView>(R.id.ts_tv_full_name)

        // Full name is only asked for providers that need it
        if (account.target_org == PaymentProvider.PAGBANK.code || account.target_org == PaymentProvider.PAYMAYA.code) {
            fullNameTv?.visibility = View.VISIBLE
            fullNameEdit?.visibility = View.VISIBLE
        } else {
            fullNameTv?.visibility = View.GONE
            fullNameEdit?.visibility = View.GONE
        }

        val modifyBtn = findViewById<View>(R.id.ts_btn_modify)
        // The listeners pass this dialog in explicitly, because the companion functions hold no
        // reference to it.
        modifyBtn?.setOnClickListener { onModifyClick(accountEdit, fullNameEdit, this, it) }

        val closeBtn = findViewById<View>(R.id.ts_btn_close)
        closeBtn?.setOnClickListener { onCloseClick(this, it) }

        // Null stored values are shown as empty fields, so an unset account number fails the empty
        // check on save.
        accountEdit?.setText(account.account_no ?: "")
        fullNameEdit?.setText(account.fullname ?: "")
        tvPlatform?.setText(account.target_org)
        // A null provider is passed to the icon lookup as an empty string.
        ivPlatform?.setImageResource(CoinAmountFormatter.getPlatformIcon(account.target_org ?: ""))
    }
}
