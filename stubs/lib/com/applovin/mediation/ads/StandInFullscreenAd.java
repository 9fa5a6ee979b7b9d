// Stand-in helper for the AppLovin MAX SDK (no public counterpart): what the interstitial and
// rewarded stand-ins share. loadAd makes a ready ad and calls onAdLoaded on the main thread, once
// per load; a loadAd while a load is pending starts nothing. The listener set last hears it.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;

abstract class StandInFullscreenAd<L extends MaxAdListener> {
    final Handler main = new Handler(Looper.getMainLooper());
    volatile L listener;
    private final String adUnitId;
    private final MaxAdFormat format;
    private volatile StandInMaxAd readyAd;
    private Runnable pendingLoad;

    StandInFullscreenAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public void setListener(L listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return readyAd != null;
    }

    public void loadAd() {
        if (pendingLoad != null && main.hasCallbacks(pendingLoad)) return;
        pendingLoad = () -> {
            StandInMaxAd ad = new StandInMaxAd(adUnitId, format);
            readyAd = ad;
            MaxAdListener l = listener;
            if (l != null) l.onAdLoaded(ad);
        };
        main.post(pendingLoad);
    }

    /** The ready ad, taken to be shown; null when none is ready. */
    StandInMaxAd takeReadyAd() {
        StandInMaxAd ad = readyAd;
        readyAd = null;
        return ad;
    }
}
