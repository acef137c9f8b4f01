/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves: an ad request that
 * carries nothing.
 */
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            // Builds an empty request, unlike the SDK's.
            return new AdRequest();
        }
    }
}
