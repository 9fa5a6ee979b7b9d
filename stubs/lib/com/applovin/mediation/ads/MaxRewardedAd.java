// Stand-in for the AppLovin MAX SDK's MaxRewardedAd: one instance per ad unit; loadAd makes a ready
// ad and calls onAdLoaded, once per load; a loadAd while a load is pending starts nothing. The
// listener set last hears it. showAd calls onAdDisplayed, onRewardedVideoStarted,
// onRewardedVideoCompleted, onUserRewarded, then onAdHidden. Callbacks run on the main thread.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd {
    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();

    private final String adUnitId;
    private volatile MaxRewardedAdListener listener;
    private volatile StandInMaxAd readyAd;
    private final Handler main = new Handler(Looper.getMainLooper());
    private Runnable pendingLoad;

    private MaxRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        MaxRewardedAd ad = instances.get(adUnitId);
        if (ad == null) {
            ad = new MaxRewardedAd(adUnitId);
            instances.put(adUnitId, ad);
        }
        return ad;
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return readyAd != null;
    }

    public void loadAd() {
        if (pendingLoad != null && main.hasCallbacks(pendingLoad)) return;
        pendingLoad = () -> {
            StandInMaxAd ad = new StandInMaxAd(adUnitId, MaxAdFormat.REWARDED);
            readyAd = ad;
            MaxAdListener l = listener;
            if (l != null) l.onAdLoaded(ad);
        };
        main.post(pendingLoad);
    }

    public void showAd(String placement, String customData) {
        StandInMaxAd ad = readyAd;
        if (ad == null) return;
        readyAd = null;
        ad.placement = placement;
        new Handler(Looper.getMainLooper()).post(() -> {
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
