// Stand-in for the AppLovin MAX SDK's MaxNativeAd: a type only (MaxAd.getNativeAd returns it).
package com.applovin.mediation.nativeAds;

public class MaxNativeAd {
}
