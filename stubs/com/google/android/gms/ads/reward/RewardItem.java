// Stand-in for the Google Mobile Ads SDK's reward: the app reads nothing of it.
package com.google.android.gms.ads.reward;

public class RewardItem {
}
