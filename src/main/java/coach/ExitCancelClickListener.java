/*
 * Answers "No" on the session's exit prompt by dismissing it and resuming the activity's coach
 * when it is paused.
 */
package coach;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import app.coach.ExerciseVoiceCoach;
import walking.workout.weightloss.exercise_activity.ExerciseActivity;

/**
 * "No" on the exit prompt: closes it and resumes the session if the prompt paused it.
 */
public final class ExitCancelClickListener implements DialogInterface.OnClickListener {
    public final AlertDialog.Builder builder;
    public final ExerciseActivity activity;

    public ExitCancelClickListener(AlertDialog.Builder builder, ExerciseActivity activity) {
        this.builder = builder;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        ExerciseVoiceCoach coach = activity.sessionController;
        // A null coach leaves nothing to resume. A started coach is already running and is left
        // alone, so resumeExercise never runs twice over.
        if (coach != null && !coach.started) {
            coach.resumeExercise();
        }
    }
}
