// Stand-in for Google Play services' MobileAds: no ad server is here, so nothing is set up.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {

    public static void initialize(Context context, String applicationId) {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        // A new ad comes back on each call, unlike MobileAds, which returns one singleton.
        return new RewardedVideoAd();
    }
}
