/*
 * Pushes one progress update into an ExerciseActivity. When the exercise differs from the one the
 * activity shows, it records the new one and fades both exercise labels out, handing the current
 * and next exercises to the animator listeners. The circular progress bar is updated on every run.
 */
package app.coach;

import homeworkout.homeworkouts.day30.R;

import app.model.Exercise;
import java.util.Objects;
import walking.workout.weightloss.CircularSeekBar;
import walking.workout.weightloss.exercise_activity.CurrentExerciseAnimatorListener;
import walking.workout.weightloss.exercise_activity.ExerciseActivity;
import walking.workout.weightloss.exercise_activity.NextExerciseAnimatorListener;

public final class ExerciseUpdateRunnable implements Runnable {
    public final Exercise currentExercise;
    public final ExerciseActivity activity;
    public final float progress;
    public final Exercise nextExercise;

    public ExerciseUpdateRunnable(Exercise currentExercise, ExerciseActivity activity, float progress, Exercise nextExercise) {
        this.currentExercise = currentExercise;
        this.activity = activity;
        this.progress = progress;
        this.nextExercise = nextExercise;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Only animate the labels when the exercise has changed
        if (!Objects.equals(this.currentExercise, this.activity.currentExercise)) {
            // The exercise is stored before the animations start, so later runs carrying the same
            // exercise skip the fade. Objects.equals counts null against null as unchanged.
            this.activity.currentExercise = this.currentExercise;
            this.activity.findCachedView(R.id.currentExerciseTextView).animate().alpha(0.0f).setListener(new CurrentExerciseAnimatorListener(this.activity, this.currentExercise));
            this.activity.findCachedView(R.id.nextExerciseTextView).animate().alpha(0.0f).setListener(new NextExerciseAnimatorListener(this.nextExercise, this.activity));
        }
        ((CircularSeekBar) this.activity.findCachedView(R.id.progressBar)).setProgress(this.progress);
    }
}
