// Stand-in for Google Mobile Ads' RewardItem, the reward granted for watching (the ad service is not rebuilt).
package com.google.android.gms.ads.rewarded;

public class RewardItem {
}
