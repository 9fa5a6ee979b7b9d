/*
 * Implements MaxAd using only the ad unit id and format given at construction. Every other getter
 * returns null, 0L or 0.0, and neither getAdValue overload returns anything but null. Code that
 * reads revenue, network, creative or waterfall data from it gets no values, so it must cope with
 * nulls and zeros.
 */
package ads

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdWaterfallInfo
import com.applovin.mediation.nativeAds.MaxNativeAd
import com.applovin.sdk.AppLovinSdkUtils

class PlaceholderMaxAd(
    private val adUnitId: String,
    private val adFormat: MaxAdFormat
) : MaxAd {
    override fun getAdReviewCreativeId(): String? = null

    override fun getAdUnitId(): String = adUnitId

    override fun getAdValue(key: String?): String? = null

    /**
     * The defaultValue argument is ignored: null is returned even when a default is supplied.
     */
    override fun getAdValue(key: String?, defaultValue: String?): String? = null

    override fun getCreativeId(): String? = null

    override fun getDspId(): String? = null

    override fun getDspName(): String? = null

    override fun getFormat(): MaxAdFormat = adFormat

    override fun getNativeAd(): MaxNativeAd? = null

    override fun getNetworkName(): String? = null

    override fun getNetworkPlacement(): String? = null

    override fun getPlacement(): String? = null

    /**
     * Latency and revenue are reported as zero, so summing revenue over these objects adds
     * nothing.
     */
    override fun getRequestLatencyMillis(): Long = 0L

    override fun getRevenue(): Double = 0.0

    override fun getRevenuePrecision(): String? = null

    override fun getSize(): AppLovinSdkUtils.Size? = null

    override fun getWaterfall(): MaxAdWaterfallInfo? = null
}
