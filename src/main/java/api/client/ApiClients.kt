package api.client

import app.network.AppApi
import app.network.LogApi
import app.network.RetrofitFactory
import app.util.ToastHelper
import com.ixrenix.manager.arch.api.bean.BaseResult

/**
 * Both services share one base URL, read once from the system property "tscoin.api.url"
 * (default: the stub server on this machine).
 */
object ApiClients {
    private val baseUrl: String
        get() = System.getProperty("tscoin.api.url", "http://127.0.0.1:18080/")

    val clientApi: AppApi by lazy { RetrofitFactory.createService(baseUrl, AppApi::class.java) as AppApi }

    val biApi: LogApi by lazy { RetrofitFactory.createService(baseUrl, LogApi::class.java) as LogApi }

    fun isSuccess(result: BaseResult<*>?): Boolean = result?.isSuccess() == true

    // On failure the server's msg is toasted when showToast is set.
    fun checkSuccess(result: BaseResult<*>?, showToast: Boolean): Boolean {
        val success = isSuccess(result)
        if (!success && showToast && result != null) {
            ToastHelper.showToast(result.msg)
        }
        return success
    }
}
