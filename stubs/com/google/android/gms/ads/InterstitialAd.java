// Stand-in for the Google Mobile Ads SDK's full-screen ad: loads end on the
// main thread, failed unless MobileAds.loadsSucceed is on; a shown ad closes.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (MobileAds.loadsSucceed) {
                    listener.onAdLoaded();
                } else {
                    listener.onAdFailedToLoad(3); // no fill
                }
            }
        });
    }

    /**
     * Closes without ever opening, even when nothing was loaded.
     */
    public void show() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdClosed();
            }
        });
    }
}
