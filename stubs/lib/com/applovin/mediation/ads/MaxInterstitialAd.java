// Stand-in for the AppLovin MAX SDK's MaxInterstitialAd: loadAd makes a ready ad and calls
// onAdLoaded, once per load; a loadAd while a load is pending starts nothing. The listener set
// last hears it. showAd calls onAdDisplayed then onAdHidden. Callbacks run on the main thread.
package com.applovin.mediation.ads;

import android.app.Activity;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd extends StandInFullscreenAd<MaxAdListener> {
    public MaxInterstitialAd(String adUnitId, Activity activity) {
        super(adUnitId, MaxAdFormat.INTERSTITIAL);
    }

    public void showAd() {
        StandInMaxAd ad = takeReadyAd();
        if (ad == null) return;
        main.post(() -> {
            MaxAdListener l = listener;
            if (l == null) return;
            l.onAdDisplayed(ad);
            l.onAdHidden(ad);
        });
    }
}
