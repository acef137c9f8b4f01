/*
 * Routes the two session buttons: close goes through the activity's back handling, and play/pause
 * toggles the coach by its started flag.
 */
package coach;

import android.view.View;

import app.coach.ExerciseVoiceCoach;
import walking.workout.weightloss.exercise_activity.ExerciseActivity;

/**
 * Clicks on the session screen: action 0 is the close button, 1 the play/pause button.
 */
public final class ExerciseClickListener implements View.OnClickListener {
    public final ExerciseActivity activity;
    public final int action;

    public ExerciseClickListener(ExerciseActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        if (action == 0) {
            activity.onBackPressed();
            return;
        }
        ExerciseVoiceCoach coach = activity.sessionController;
        // started is read at tap time, so the same button pauses a running session and resumes a
        // paused one.
        if (coach.started) {
            coach.stopSpeech();
        } else {
            coach.resumeExercise();
        }
    }
}
