package com.ixrenix.manager.listener;

/**
 * Passed to TSCoinSDK.showRewardVideo to follow one rewarded ad.
 */
public interface RewardVideoListener {
    void onRewardedVideoAdLoaded();

    void onRewardedVideoAdFailed();

    void onRewardedVideoAdPlayStart();

    void onRewardedVideoAdPlayFailed();

    void onRewardedVideoAdPlayClicked();

    // The user earned the reward.
    void onReward();

    void onRewardedVideoAdClosed();
}
