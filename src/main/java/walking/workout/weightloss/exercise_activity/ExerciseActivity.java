/*
 * Runs one workout session full screen. onCreate reads a loop count and a serialized exercise list
 * from the intent, builds an ExerciseVoiceCoach with this activity as its listener, and starts it
 * in a main-thread coroutine. The coach reports ticks, countdown end, progress, and exercise start
 * and end through the listener methods, and each of these posts a runnable to the UI thread.
 * Play/pause starts or stops ForegroundService and animates the button. Back stops speech and asks
 * for confirmation, and onDestroy tears the coach down.
 */
package walking.workout.weightloss.exercise_activity;

import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.transition.Fade;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import homeworkout.homeworkouts.day30.R;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;

import walking.workout.weightloss.ForegroundService;
import walking.workout.weightloss.play_pause_button.PlayPauseView;

import app.model.Exercise;

import app.coach.ExerciseVoiceCoach;
import app.coach.ExerciseViewRunnable;
import app.coach.ExerciseUpdateRunnable;
import coach.ExerciseClickListener;
import coach.ExitCancelClickListener;
import coach.ExitConfirmClickListener;
import coach.StartSessionBlock;

import playpause.DrawableAnimatorListener;
import playpause.PlayPauseDrawable;

public final class ExerciseActivity extends AppCompatActivity implements ExerciseVoiceCoach.VoiceCoachListener {

    /**
     * Used when the intent carries no "loop" extra.
     */
    public static final int DEFAULT_LOOP = 0;
    public int loop;
    public Exercise currentExercise;
    public ExerciseVoiceCoach sessionController;
    /**
     * Set by CurrentExerciseAnimatorListener when the current label changes, and sent as the
     * "walkingName" extra to ForegroundService.
     */
    public String walkingName = "";
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    /**
     * Returns the cached view if there is one; otherwise it searches through the AppCompat
     * delegate and caches only a hit. An ID not yet in the layout returns null and is searched
     * again on the next call.
     */
    public View findCachedView(int id) {
        View view = this.viewCache.get(id);
        if (view == null) {
            View found = getDelegate().findViewById(id);
            if (found == null) {
                return null;
            }
            this.viewCache.put(id, found);
            return found;
        }
        return view;
    }

    @Override
    public void onBackPressed() {
        // Runs the default back handling once the user confirms leaving the session
        final class ExitAction extends Lambda<Unit> implements Function0<Unit> {
            @Override
            public Unit invoke() {
                // Delegates to the dispatcher, so the activity's normal back handling runs only
                // after the user confirms.
                ExerciseActivity.this.getOnBackPressedDispatcher().onBackPressed();
                return Unit.INSTANCE;
            }

            ExitAction() {
                super(0);
            }
        }
        ExitAction exitAction = new ExitAction();
        ExerciseVoiceCoach exerciseVoiceCoach = this.sessionController;
        if (exerciseVoiceCoach != null) {
            // Speech stops before the dialog appears, so the coach does not keep talking while the
            // user decides.
            exerciseVoiceCoach.stopSpeech();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.sure_you_want_to_exit_current_session);
        // Not cancelable, so the dialog closes only through Yes or No.
        builder.setCancelable(false);
        ExitConfirmClickListener confirmListener = new ExitConfirmClickListener(builder, exitAction, this);
        builder.setPositiveButton(R.string.yes, confirmListener);
        ExitCancelClickListener cancelListener = new ExitCancelClickListener(builder, this);
        builder.setNegativeButton(R.string.no, cancelListener);
        builder.create().show();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        try {
            // Window features must be requested before setContentView, which follows.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {
            e.getStackTrace();
        }
        try {
            setContentView(R.layout.activity_exercise);
        } catch (Exception e) {
            Log.d("errorcrash", "crashes are " + e.getMessage());
            e.getStackTrace();
        }
        try {
            this.loop = getIntent().getIntExtra("loop", DEFAULT_LOOP);
            findCachedView(R.id.progressBar).setVisibility(View.GONE);
            findCachedView(R.id.announceLoaderIcon).setVisibility(View.GONE);
            // Fades the activity in and out, leaving the status and navigation bar backgrounds out
            // of the transition.
            Fade fade = new Fade();
            fade.excludeTarget(android.R.id.statusBarBackground, true);
            fade.excludeTarget(android.R.id.navigationBarBackground, true);
            getWindow().setEnterTransition(fade);
            getWindow().setExitTransition(fade);
            // String.valueOf turns a missing extra into the text "null" rather than a null
            // reference before parsing.
            List<Exercise> exercises = Exercise.parseList(String.valueOf(getIntent().getStringExtra("exercises")));
            ExerciseVoiceCoach exerciseVoiceCoach = new ExerciseVoiceCoach(this, this, exercises, this.loop);
            this.sessionController = exerciseVoiceCoach;
            // Launched in GlobalScope on the main dispatcher, so the coroutine is not tied to this
            // activity; onDestroy stops the coach through its fields instead.
            BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getMain(), CoroutineStart.DEFAULT, new StartSessionBlock(exerciseVoiceCoach, null));
            // Both views use ExerciseClickListener; the second argument tells the two apart.
            findCachedView(R.id.closeButton).setOnClickListener(new ExerciseClickListener(this, 0));
            findCachedView(R.id.playPauseBackground).setOnClickListener(new ExerciseClickListener(this, 1));
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the coach: clears started, cancels the progress timer, shuts down speech, detaches
        // this activity as listener and releases the tick player.
        ExerciseVoiceCoach exerciseVoiceCoach = this.sessionController;
        if (exerciseVoiceCoach != null) {
            exerciseVoiceCoach.started = false;
            exerciseVoiceCoach.progressTimer.cancel();
            TextToSpeech textToSpeech = exerciseVoiceCoach.tts;
            if (textToSpeech != null) {
                textToSpeech.shutdown();
            }
            // With no listener, later coach callbacks no longer reach this activity.
            exerciseVoiceCoach.listener = null;
            MediaPlayer mediaPlayer = exerciseVoiceCoach.tickPlayer;
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
        }
    }

    @Override
    public void onSessionEnded() {
        finish();
    }

    @Override
    public void onTick() {
        // runOnUiThread runs the runnable at once when already on the UI thread and posts it
        // otherwise, so the coach may call these methods from any thread.
        runOnUiThread(new ExerciseViewRunnable(this, 1));
    }

    @Override
    public void onCountdownFinished() {
        runOnUiThread(new ExerciseViewRunnable(this, 0));
    }

    @Override
    public void onProgressUpdate(final Exercise current, final Exercise next, final float progress) {
        // The current, next and progress values are captured in the runnable when it is created.
        runOnUiThread(new ExerciseUpdateRunnable(current, this, progress, next));
    }

    @Override
    public void onExerciseStarted() {
        runOnUiThread(new ExerciseViewRunnable(this, 2));
    }

    @Override
    public void onExerciseEnded() {
        runOnUiThread(new ExerciseViewRunnable(this, 3));
    }

    @Override
    public void onPlayPauseToggled() {
        // The drawable's playing flag is read before the animation: when it is true, the
        // foreground service starts with the current exercise name; otherwise the service is
        // stopped.
        if (((PlayPauseView) findCachedView(R.id.playPauseBackground)).drawable.playing) {
            Intent intent = new Intent(this, ForegroundService.class);
            intent.putExtra("walkingName", this.walkingName);
            ContextCompat.startForegroundService(this, intent);
        } else {
            stopService(new Intent(this, ForegroundService.class));
        }
        PlayPauseView playPauseView = (PlayPauseView) findCachedView(R.id.playPauseBackground);
        AnimatorSet animatorSet = playPauseView.animatorSet;
        if (animatorSet != null) {
            // Cancelling the running set keeps a previous toggle's animation from fighting this
            // one on rapid taps.
            animatorSet.cancel();
        }
        playPauseView.animatorSet = new AnimatorSet();
        boolean viewPlaying = playPauseView.drawable.playing;
        // The target color follows the flag: playingColor when playing, pausedColor otherwise. It
        // is blended with ArgbEvaluator because the colors are packed ARGB ints.
        ObjectAnimator colorAnimator = ObjectAnimator.ofInt(playPauseView, PlayPauseView.COLOR, viewPlaying ? playPauseView.playingColor : playPauseView.pausedColor);
        colorAnimator.setEvaluator(new ArgbEvaluator());
        PlayPauseDrawable drawable = playPauseView.drawable;
        boolean drawablePlaying = drawable.playing;
        // Progress runs from 1.0 to 0.0 when playing is true and from 0.0 to 1.0 when it is false.
        ObjectAnimator progressAnimator = ObjectAnimator.ofFloat(drawable, PlayPauseDrawable.PROGRESS, drawablePlaying ? 1.0f : 0.0f, drawablePlaying ? 0.0f : 1.0f);
        progressAnimator.addListener(new DrawableAnimatorListener(drawable));
        playPauseView.animatorSet.setInterpolator(new DecelerateInterpolator());
        // Both animators share one 200 ms decelerating timing.
        playPauseView.animatorSet.setDuration(200L);
        playPauseView.animatorSet.playTogether(colorAnimator, progressAnimator);
        playPauseView.animatorSet.start();
    }
}
