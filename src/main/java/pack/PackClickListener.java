/*
 * Dispatches the pack screen's two buttons by the action number fixed at construction.
 */
package pack;

import android.content.Intent;
import android.view.View;

import walking.workout.weightloss.pack_activity.PackActivity;

/**
 * The pack screen's buttons: 0 is Start, which shows a loaded interstitial first, 1 is Music.
 */
public class PackClickListener implements View.OnClickListener {
    public final PackActivity activity;
    public final int action;

    public PackClickListener(PackActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        if (action == 0) {
            // Start shows the ad only if one has loaded, and goes on to the exercise screen either
            // way without waiting for the ad to close.
            if (activity.getInterstitialLoader() != null) {
                activity.getInterstitialLoader().show(activity);
            }
            activity.startExerciseActivity();
            return;
        }
        try {
            // makeMainSelectorActivity asks for any app in the music category; the catch keeps a
            // device without one from crashing the tap.
            activity.startActivity(Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_MUSIC));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
