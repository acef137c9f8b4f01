/*
 * Swaps the current-exercise label once its fade-out ends: it writes the new name, stores it as
 * walkingName, which ExerciseActivity sends to ForegroundService, and fades the label back in.
 */
package walking.workout.weightloss.exercise_activity;

import android.animation.Animator;
import android.widget.TextView;

import homeworkout.homeworkouts.day30.R;

import app.model.Exercise;

public final class CurrentExerciseAnimatorListener implements Animator.AnimatorListener {
    public final ExerciseActivity exerciseActivity;
    public final Exercise exercise;

    @Override
    public void onAnimationCancel(Animator animator) {
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }

    @Override
    public void onAnimationStart(Animator animator) {
    }

    public CurrentExerciseAnimatorListener(ExerciseActivity exerciseActivity, Exercise exercise) {
        this.exerciseActivity = exerciseActivity;
        this.exercise = exercise;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        ((TextView) this.exerciseActivity.findCachedView(R.id.currentExerciseTextView)).setText(this.exercise.name);
        this.exerciseActivity.walkingName = this.exercise.name;
        // Clearing the listener stops the fade-in's end from running this callback again.
        this.exerciseActivity.findCachedView(R.id.currentExerciseTextView).animate().alpha(1.0f).setListener(null);
    }
}
