/*
 * Stores a successfully loaded interstitial on the pack activity; only success is handled, so a
 * failed load leaves the activity's ad as it was.
 */
package pack;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import walking.workout.weightloss.pack_activity.PackActivity;

/**
 * Keeps the loaded interstitial on the pack screen, for Start to show.
 */
public class InterstitialAdCallback extends InterstitialAdLoadCallback {
    public final PackActivity activity;

    public InterstitialAdCallback(PackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded(InterstitialAd ad) {
        activity.setInterstitialLoader(ad);
    }
}
