// Stand-in for Google Play services' RewardItem: the reward of a watched video ad.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
