// Stand-in for the AppLovin MAX SDK's MaxAdWaterfallInfo: a type only (MaxAd.getWaterfall returns it).
package com.applovin.mediation;

public interface MaxAdWaterfallInfo {
}
