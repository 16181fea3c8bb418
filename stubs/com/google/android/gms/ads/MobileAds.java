// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here):
// only the members the app calls. There is no ad network, so every load fails.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    // Off by default: loads fail. Only tests turn it on, to make loads succeed.
    public static boolean loadsSucceed = false;

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }
}
