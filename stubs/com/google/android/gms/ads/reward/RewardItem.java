// Stand-in for the ad SDK (play-services-ads is not served here): the stand-in ad never rewards.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
