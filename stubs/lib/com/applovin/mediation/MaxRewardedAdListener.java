// Stand-in for the AppLovin MAX SDK's MaxRewardedAdListener: MaxAdListener plus the rewarded-video
// callbacks (video started, video completed, user rewarded).
package com.applovin.mediation;

public interface MaxRewardedAdListener extends MaxAdListener {
    void onUserRewarded(MaxAd ad, MaxReward reward);

    void onRewardedVideoStarted(MaxAd ad);

    void onRewardedVideoCompleted(MaxAd ad);
}
