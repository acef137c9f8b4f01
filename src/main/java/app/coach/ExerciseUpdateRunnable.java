package app.coach;

import android.widget.TextView;

import homeworkout.homeworkouts.day30.R;

import app.model.Exercise;
import java.util.Objects;
import walking.workout.weightloss.CircularSeekBar;
import walking.workout.weightloss.exercise_activity.CurrentExerciseAnimatorListener;
import walking.workout.weightloss.exercise_activity.ExerciseActivity;
import walking.workout.weightloss.exercise_activity.NextExerciseAnimatorListener;

/**
 * Pushes one progress update to the exercise screen. The labels are replaced only when the
 * exercise changes, while the progress bar updates on every run.
 */
public final class ExerciseUpdateRunnable implements Runnable {
    public final Exercise currentExercise;
    public final ExerciseActivity activity;
    public final float progress;
    public final Exercise nextExercise;

    public ExerciseUpdateRunnable(Exercise exercise, ExerciseActivity exerciseActivity, float f, Exercise exercise2) {
        this.currentExercise = exercise;
        this.activity = exerciseActivity;
        this.progress = f;
        this.nextExercise = exercise2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Exercise exercise = this.currentExercise;
        ExerciseActivity exerciseActivity = this.activity;
        float f = this.progress;
        Exercise exercise2 = this.nextExercise;
        // Only animate the labels when the exercise has changed
        if (!Objects.equals(exercise, exerciseActivity.currentExercise)) {
            // Stored before the fades start, so later updates for the same exercise skip the label
            // animation. Objects.equals treats two nulls as equal.
            exerciseActivity.currentExercise = exercise;
            ((TextView) exerciseActivity.findCachedView(R.id.currentExerciseTextView)).animate().alpha(0.0f).setListener(new CurrentExerciseAnimatorListener(exerciseActivity, exercise));
            ((TextView) exerciseActivity.findCachedView(R.id.nextExerciseTextView)).animate().alpha(0.0f).setListener(new NextExerciseAnimatorListener(exercise2, exerciseActivity));
        }
        ((CircularSeekBar) exerciseActivity.findCachedView(R.id.progressBar)).setProgress(f);
    }
}
