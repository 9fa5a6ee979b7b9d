// Stand-in helper for the AppLovin MAX SDK (no public counterpart): the MaxAd a stand-in load gives.
// It carries the unit id, the format, a network name, the placement it was shown with, and a
// revenue taken from the Java system property tscoin.stub.adRevenue (default 0.01).
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.nativeAds.MaxNativeAd;
import com.applovin.sdk.AppLovinSdkUtils;

final class StandInMaxAd implements MaxAd {
    static final String NETWORK_NAME = "StandInNetwork";

    private final String adUnitId;
    private final MaxAdFormat format;
    /**
     * Unlike the SDK's MaxAd, whose revenue comes from the impression the network served, this
     * revenue is read from the system property when the ad is built, so a value that does not
     * parse throws NumberFormatException there.
     */
    private final double revenue = Double.parseDouble(System.getProperty("tscoin.stub.adRevenue", "0.01"));
    volatile String placement;

    StandInMaxAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    @Override
    public String getAdReviewCreativeId() {
        return null;
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public String getAdValue(String key) {
        return null;
    }

    @Override
    public String getAdValue(String key, String defaultValue) {
        // Ignores the key and always returns the default, where the SDK's MaxAd returns the value
        // stored under that key when it has one.
        return defaultValue;
    }

    @Override
    public String getCreativeId() {
        return null;
    }

    @Override
    public String getDspId() {
        return null;
    }

    @Override
    public String getDspName() {
        return null;
    }

    @Override
    public MaxAdFormat getFormat() {
        return format;
    }

    @Override
    public MaxNativeAd getNativeAd() {
        return null;
    }

    @Override
    public String getNetworkName() {
        return NETWORK_NAME;
    }

    @Override
    public String getNetworkPlacement() {
        return null;
    }

    @Override
    public String getPlacement() {
        return placement;
    }

    @Override
    public long getRequestLatencyMillis() {
        return 0L;
    }

    @Override
    public double getRevenue() {
        return revenue;
    }

    @Override
    public String getRevenuePrecision() {
        return null;
    }

    @Override
    public AppLovinSdkUtils.Size getSize() {
        return null;
    }

    @Override
    public MaxAdWaterfallInfo getWaterfall() {
        return null;
    }

    @Override
    public String toString() {
        return "MaxAd(" + adUnitId + ", " + format + ", " + NETWORK_NAME + ", " + revenue + ")";
    }
}
