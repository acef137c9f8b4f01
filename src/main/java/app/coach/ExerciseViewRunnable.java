package app.coach;

import android.view.View;

import homeworkout.homeworkouts.day30.R;

import walking.workout.weightloss.exercise_activity.ExerciseActivity;

/**
 * Applies one visibility change on the exercise screen. Actions 0 and 2 swap the play/pause button
 * and the announcement loader, 1 shows the progress bar, and any other value hides it.
 */
public final class ExerciseViewRunnable implements Runnable {
    public final int action;
    public final ExerciseActivity activity;

    public ExerciseViewRunnable(ExerciseActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                // Show the play/pause button and hide the announcement loader. The button is made
                // visible before its fade-in starts so that the alpha animation can be seen.
                this.activity.findCachedView(R.id.playPauseBackground).setVisibility(View.VISIBLE);
                this.activity.findCachedView(R.id.playPauseBackground).animate().alpha(1.0f);
                this.activity.findCachedView(R.id.announceLoaderIcon).animate().alpha(0.0f);
                // GONE is set at once, so the loader disappears without waiting for its fade-out.
                this.activity.findCachedView(R.id.announceLoaderIcon).setVisibility(View.GONE);
                return;
            case 1:
                this.activity.findCachedView(R.id.progressBar).setVisibility(View.VISIBLE);
                return;
            case 2:
                // Show the announcement loader and hide the play/pause button
                this.activity.findCachedView(R.id.announceLoaderIcon).setVisibility(View.VISIBLE);
                this.activity.findCachedView(R.id.announceLoaderIcon).animate().alpha(1.0f);
                this.activity.findCachedView(R.id.playPauseBackground).animate().alpha(0.0f);
                this.activity.findCachedView(R.id.playPauseBackground).setVisibility(View.GONE);
                return;
            // Every action other than 0, 1 and 2 hides the progress bar.
            default:
                this.activity.findCachedView(R.id.progressBar).setVisibility(View.GONE);
                return;
        }
    }
}
