/*
 * Confirms leaving the session by running the exit action the activity supplied, so the activity
 * alone decides what leaving does.
 */
package coach;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import walking.workout.weightloss.exercise_activity.ExerciseActivity;

/**
 * "Yes" on the exit prompt: leaves the session through exitAction.
 */
public final class ExitConfirmClickListener implements DialogInterface.OnClickListener {
    public final AlertDialog.Builder builder;
    public final Function0<Unit> exitAction;
    public final ExerciseActivity activity;

    public ExitConfirmClickListener(AlertDialog.Builder builder, Function0<Unit> exitAction, ExerciseActivity activity) {
        this.builder = builder;
        this.exitAction = exitAction;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The Unit result is discarded; all the work of leaving the screen happens inside
        // exitAction.
        exitAction.invoke();
    }
}
