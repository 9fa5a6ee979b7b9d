// Stand-in for the AppLovin MAX SDK's MaxRewardedAd: one instance per ad unit; loadAd makes a ready
// ad and calls onAdLoaded, once per load; a loadAd while a load is pending starts nothing. The
// listener set last hears it. showAd calls onAdDisplayed, onRewardedVideoStarted,
// onRewardedVideoCompleted, onUserRewarded, then onAdHidden. Callbacks run on the main thread.
package com.applovin.mediation.ads;

import android.app.Activity;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd extends StandInFullscreenAd<MaxRewardedAdListener> {
    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();

    private MaxRewardedAd(String adUnitId) {
        super(adUnitId, MaxAdFormat.REWARDED);
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        MaxRewardedAd ad = instances.get(adUnitId);
        if (ad == null) {
            ad = new MaxRewardedAd(adUnitId);
            instances.put(adUnitId, ad);
        }
        return ad;
    }

    public void showAd(String placement, String customData) {
        StandInMaxAd ad = takeReadyAd();
        if (ad == null) return;
        ad.placement = placement;
        main.post(() -> {
            MaxRewardedAdListener l = listener;
            if (l == null) return;
            l.onAdDisplayed(ad);
            l.onRewardedVideoStarted(ad);
            l.onRewardedVideoCompleted(ad);
            l.onUserRewarded(ad, new MaxReward() {
            });
            l.onAdHidden(ad);
        });
    }
}
