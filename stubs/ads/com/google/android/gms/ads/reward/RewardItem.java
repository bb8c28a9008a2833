package com.google.android.gms.ads.reward;

/** Stand-in for the ad SDK's reward of a watched video. */
public interface RewardItem {
}
