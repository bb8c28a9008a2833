package com.google.android.gms.ads;

/** Stand-in for the ad SDK's banner listener: the callbacks that AdView reports. */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdLeftApplication() {
    }
}
