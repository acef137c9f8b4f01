package app.coach;

import android.widget.LinearLayout;

import homeworkout.homeworkouts.day30.R;

import walking.workout.weightloss.CircularSeekBar;
import walking.workout.weightloss.exercise_activity.ExerciseActivity;
import walking.workout.weightloss.play_pause_button.PlayPauseView;

/**
 * Applies one visibility change on the exercise screen. Actions 0 and 2 swap the play/pause button
 * and the announcement loader, 1 shows the progress bar, and any other value hides it.
 */
public final class ExerciseViewRunnable implements Runnable {
    public final int action;
    public final ExerciseActivity activity;

    public ExerciseViewRunnable(ExerciseActivity exerciseActivity, int i) {
        this.action = i;
        this.activity = exerciseActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                // Show the play/pause button and hide the announcement loader
                ExerciseActivity exerciseActivity = this.activity;
                PlayPauseView playPauseView = (PlayPauseView) exerciseActivity.findCachedView(R.id.playPauseBackground);
                // 0 is View.VISIBLE. The view is made visible before its fade-in starts so that
                // the alpha animation can be seen.
                playPauseView.setVisibility(0);
                ((PlayPauseView) exerciseActivity.findCachedView(R.id.playPauseBackground)).animate().alpha(1.0f);
                ((LinearLayout) exerciseActivity.findCachedView(R.id.announceLoaderIcon)).animate().alpha(0.0f);
                LinearLayout linearLayout = (LinearLayout) exerciseActivity.findCachedView(R.id.announceLoaderIcon);
                // 8 is View.GONE. It is set at once, so the loader disappears without waiting for
                // its fade-out.
                linearLayout.setVisibility(8);
                return;
            case 1:
                ExerciseActivity exerciseActivity2 = this.activity;
                CircularSeekBar circularSeekBar = (CircularSeekBar) exerciseActivity2.findCachedView(R.id.progressBar);
                circularSeekBar.setVisibility(0);
                return;
            case 2:
                // Show the announcement loader and hide the play/pause button
                ExerciseActivity exerciseActivity3 = this.activity;
                LinearLayout linearLayout2 = (LinearLayout) exerciseActivity3.findCachedView(R.id.announceLoaderIcon);
                linearLayout2.setVisibility(0);
                ((LinearLayout) exerciseActivity3.findCachedView(R.id.announceLoaderIcon)).animate().alpha(1.0f);
                ((PlayPauseView) exerciseActivity3.findCachedView(R.id.playPauseBackground)).animate().alpha(0.0f);
                PlayPauseView playPauseView2 = (PlayPauseView) exerciseActivity3.findCachedView(R.id.playPauseBackground);
                playPauseView2.setVisibility(8);
                return;
            // Every action other than 0, 1 and 2 hides the progress bar.
            default:
                ExerciseActivity exerciseActivity4 = this.activity;
                CircularSeekBar circularSeekBar2 = (CircularSeekBar) exerciseActivity4.findCachedView(R.id.progressBar);
                circularSeekBar2.setVisibility(8);
                return;
        }
    }
}
