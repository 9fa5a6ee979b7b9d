package com.ixrenix.manager.listener;

/**
 * Passed to TSCoinSDK.showInterstitial to follow one interstitial ad.
 */
public interface InterstitialListener {
    void onInterstitialAdLoaded();

    void onInterstitialAdLoadFail();

    void onInterstitialAdVideoStart();

    void onInterstitialAdShow();

    void onInterstitialAdVideoError();

    void onInterstitialAdClicked();

    void onInterstitialAdClose();
}
