/*
 * Maps the ad group chosen by the policy to a secondary ad unit id and passes it to the callback
 * on the main dispatcher.
 */
package ads

import ads.AdDisplayPolicy.PolicyLauncher
import app.model.EnumOrdinals
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * 描述：请求次广告ID
 */
suspend fun requestSecondaryAdUnit(callback: (String) -> Unit) {
    // Only group values 0 and 1 are mapped; any other value throws NoWhenBranchMatchedException.
    val adID = when (EnumOrdinals.ordinal(PolicyLauncher.getInstance().decideAdGroup())) {
        0 -> "SECONDARY_AD_UNIT_ID_0"
        1 -> "SECONDARY_AD_UNIT_ID_1"
        else -> throw NoWhenBranchMatchedException()
    }
    MainScope().launch {
        callback(adID)
    }
}
