// Stand-in for the AppLovin MAX SDK's MaxInterstitialAd: loadAd makes a ready ad and calls
// onAdLoaded, once per load; a loadAd while a load is pending starts nothing. The listener set
// last hears it. showAd calls onAdDisplayed then onAdHidden. Callbacks run on the main thread.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd {
    private final String adUnitId;
    private volatile MaxAdListener listener;
    private volatile StandInMaxAd readyAd;
    private final Handler main = new Handler(Looper.getMainLooper());
    private Runnable pendingLoad;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return readyAd != null;
    }

    public void loadAd() {
        if (pendingLoad != null && main.hasCallbacks(pendingLoad)) return;
        pendingLoad = () -> {
            StandInMaxAd ad = new StandInMaxAd(adUnitId, MaxAdFormat.INTERSTITIAL);
            readyAd = ad;
            MaxAdListener l = listener;
            if (l != null) l.onAdLoaded(ad);
        };
        main.post(pendingLoad);
    }

    public void showAd() {
        StandInMaxAd ad = readyAd;
        if (ad == null) return;
        readyAd = null;
        new Handler(Looper.getMainLooper()).post(() -> {
            MaxAdListener l = listener;
            if (l == null) return;
            l.onAdDisplayed(ad);
            l.onAdHidden(ad);
        });
    }
}
