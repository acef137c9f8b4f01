/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves: told when an
 * interstitial has loaded.
 */
package com.google.android.gms.ads.interstitial;

/**
 * No failure callback, unlike the SDK's.
 */
public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd ad) {
    }
}
