// Stand-in for the Google Mobile Ads SDK's rewarded video: loads end on the
// main thread, failed unless MobileAds.loadsSucceed is on; a shown video
// opens, starts, rewards and closes, in that order. While paused, its events
// wait for resume.
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

public class RewardedVideoAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Runnable> held = new ArrayList<Runnable>();
    private RewardedVideoAdListener listener;
    private boolean paused;

    public void setRewardedVideoAdListener(RewardedVideoAdListener rewardedVideoAdListener) {
        listener = rewardedVideoAdListener;
    }

    private void post(final Runnable events) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (paused) {
                    held.add(events);
                } else {
                    events.run();
                }
            }
        });
    }

    public void loadAd(String adUnitId, AdRequest adRequest) {
        post(new Runnable() {
            @Override
            public void run() {
                if (MobileAds.loadsSucceed) {
                    listener.onRewardedVideoAdLoaded();
                } else {
                    listener.onRewardedVideoAdFailedToLoad(3); // no fill
                }
            }
        });
    }

    /**
     * Rewards even when no load succeeded. The real video plays only once loaded.
     */
    public void show() {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onRewardedVideoAdOpened();
                listener.onRewardedVideoStarted();
                listener.onRewarded(new RewardItem());
                listener.onRewardedVideoAdClosed();
            }
        });
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        for (Runnable events : held) {
            handler.post(events);
        }
        held.clear();
    }

    public void destroy() {
    }
}
