/*
 * Handles "Yes" on the workout screen's exit dialog. It first opens the launcher activity when
 * fromWidget is set, then finishes the screen.
 */
package exerciselist;

import android.content.DialogInterface;
import android.content.Intent;

import walking.workout.weightloss.MainActivity;
import walking.workout.weightloss.exercise_main.ExerciseMain;

/**
 * "Yes" on the workout's exit dialog: leaves the workout screen. A screen opened from the floating
 * card has nothing of the app beneath it, so the main screen is opened first.
 */
public class ExitClickListener implements DialogInterface.OnClickListener {
    public final ExerciseMain activity;
    public final boolean fromWidget;

    public ExitClickListener(ExerciseMain activity, boolean fromWidget) {
        this.activity = activity;
        this.fromWidget = fromWidget;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (fromWidget) {
            // MainActivity forwards to the home screen and finishes itself, so the user lands on
            // the home screen.
            activity.startActivity(new Intent(activity, MainActivity.class));
        }
        activity.finish();
    }
}
