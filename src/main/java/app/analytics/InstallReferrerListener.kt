/*
 * Reads the Play install referrer once to sort the user into bought or organic traffic. start
 * stores the callback and opens the client connection. The setup callback then parses the
 * referrer, writes the result into WalletViewModelHolder's remote state, tracks a
 * "buy_user_switch" event and ends the connection. The caller's callback runs on every setup
 * outcome, and also from start if connecting throws.
 */
package app.analytics

import android.content.Context
import app.reward.RewardManager
import app.reward.WalletViewModelHolder
import app.util.AdLog
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener

class InstallReferrerListener(private val context: Context) : InstallReferrerStateListener {

    /**
     * Taken at construction, so ext counts whole seconds until setup finishes; for example, 4700
     * ms gives "4".
     */
    private val startTime = System.currentTimeMillis()
    private var referrerClient: InstallReferrerClient? = null
    private var referrerCallback: UtmCallback? = null

    override fun onInstallReferrerServiceDisconnected() {
        AdLog.logVerbose("onInstallReferrerServiceDisconnected")
    }

    override fun onInstallReferrerSetupFinished(responseCode: Int) {
        AdLog.logVerbose("onInstallReferrerSetupFinished：$responseCode")
        try {
            // Any other response code skips parsing and leaves isBuyUser and remoteUtm as they
            // were, but the callback still runs.
            if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                referrerClient?.let { client ->
                    handleReferrerUrl(client.installReferrer.installReferrer)
                    RewardManager.instance.trackEvent(
                        "buy_user_switch",
                        mutableMapOf<String, String>().apply {
                            // Reads the flag that handleReferrerUrl has just set.
                            put("utm",
                                if (WalletViewModelHolder.getInstance().remoteState.isBuyUser) "1" else "0")
                            put(
                                "ext", ((System.currentTimeMillis() - startTime) / 1000).toInt()
                                    .toString()
                            )
                        })
                }
            }
            referrerCallback?.invoke()
        } catch (e: Exception) {
            referrerCallback?.invoke()
            e.printStackTrace()
        } finally {
            // The referrer is read once, so the service connection ends here.
            referrerClient?.endConnection()
        }
    }

    /**
     * The callback is stored here so that onInstallReferrerSetupFinished can invoke it once setup
     * completes.
     */
    fun start(utmListener: UtmCallback) {
        this.referrerCallback = utmListener
        val referrerClient = InstallReferrerClient.newBuilder(context).build()
        try {
            referrerClient.startConnection(this)
        } catch (e: Exception) {
            utmListener.invoke()
            e.printStackTrace()
        }

        this.referrerClient = referrerClient
    }

    companion object {

        /**
         * Splits on '&' and then on '='. For example, "utm_source=x&utm_medium=cpc" gives
         * utm_medium "cpc". A pair without '=' (or an empty referrer) is skipped.
         */
        fun handleReferrerUrl(referrerUrl: String?) {
            val requestParams = mutableMapOf<String, String>()
            referrerUrl?.split("&")?.forEach { pair ->
                pair.split("=").takeIf { it.size > 1 }?.let { (key, value) ->
                    requestParams[key] = value
                }
            }
            val utmMedium = requestParams["utm_medium"] ?: ""
            // Only a medium exactly equal to "organic" counts as organic; a missing medium counts
            // as bought, so "cpc" or "" give true.
            val isBuyUser = utmMedium.isEmpty() || utmMedium != "organic"
            WalletViewModelHolder.getInstance().remoteState.isBuyUser = isBuyUser
            // Marks attribution as done whatever the outcome.
            WalletViewModelHolder.getInstance().remoteState.remoteUtm = true
            AdLog.logVerbose("归因结果:是否买量用户${isBuyUser}")
        }
    }
}
