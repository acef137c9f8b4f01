/*
 * Swaps the "next exercise" label after its fade-out ends, then fades it back in. A null next
 * exercise means none is left: the "next" label is cleared and the session-over message replaces
 * the name.
 */
package walking.workout.weightloss.exercise_activity;

import android.animation.Animator;
import android.widget.TextView;

import homeworkout.homeworkouts.day30.R;

import app.model.Exercise;

public final class NextExerciseAnimatorListener implements Animator.AnimatorListener {
    public final Exercise nextExercise;
    public final ExerciseActivity activity;

    @Override
    public void onAnimationCancel(Animator animator) {
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }

    @Override
    public void onAnimationStart(Animator animator) {
    }

    public NextExerciseAnimatorListener(Exercise nextExercise, ExerciseActivity activity) {
        this.nextExercise = nextExercise;
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        if (this.nextExercise == null) {
            ((TextView) this.activity.findCachedView(R.id.nextLabel)).setText("");
            ((TextView) this.activity.findCachedView(R.id.nextExerciseTextView)).setText(this.activity.getString(R.string.session_over_message));
        } else {
            ((TextView) this.activity.findCachedView(R.id.nextExerciseTextView)).setText(this.nextExercise.name);
        }
        // Clearing the listener stops the fade-in's end from calling this method again.
        this.activity.findCachedView(R.id.nextExerciseTextView).animate().alpha(1.0f).setListener(null);
    }
}
