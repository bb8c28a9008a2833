package com.google.android.gms.ads;

import android.os.Bundle;

/** Stand-in for the ad SDK's ad request: the stand-in ads need nothing from it. */
public class AdRequest {

    public static class Builder {
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
