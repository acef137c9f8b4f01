/*
 * Keeps the floating card's two layouts in step with one preference key, reacting to changes from
 * any writer of the same preferences.
 */
package listener;

import android.content.SharedPreferences;
import android.view.View;

import walking.workout.weightloss.card_overlay_activity.FloatingWidgetShowService;

/**
 * Swaps the floating card between its workout layout and its premium layout whenever
 * "changeVisibility" changes: false shows the premium layout, true the workout layout.
 */
public class SharedPrefsChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final FloatingWidgetShowService service;

    public SharedPrefsChangeListener(FloatingWidgetShowService service) {
        this.service = service;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if ("changeVisibility".equals(key)) {
            // A missing key reads as true, so a removed value shows the workout layout. The two
            // layouts always get opposite visibilities, so exactly one is shown.
            boolean workout = prefs.getBoolean(key, true);
            service.workoutLayout.setVisibility(workout ? View.VISIBLE : View.GONE);
            service.premiumLayout.setVisibility(workout ? View.GONE : View.VISIBLE);
        }
    }
}
