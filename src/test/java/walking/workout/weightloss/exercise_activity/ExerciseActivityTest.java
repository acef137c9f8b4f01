/*
 * Runs ExerciseActivity end to end with two one-second exercises and one loop, so a whole session
 * finishes within seconds. The activity's ExerciseVoiceCoach owns the text-to-speech engine and a
 * tick timer. Each exercise is announced, counted down "3", "2", "1" by a TickTask and then timed,
 * and the session ends with a spoken note and a full progress ring. Tests wait on the coach's
 * public fields, tap the play/pause and close controls, and check what was spoken and which
 * service intents were sent.
 */
package walking.workout.weightloss.exercise_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import app.coach.ExerciseVoiceCoach;
import app.coach.TickTask;
import app.model.Exercise;
import kotlin.jvm.internal.Ref;
import homeworkout.homeworkouts.day30.R;
import walking.workout.weightloss.CircularSeekBar;
import walking.workout.weightloss.ForegroundService;

@RunWith(RobolectricTestRunner.class)
public class ExerciseActivityTest {
    private ActivityController<ExerciseActivity> controller;
    private ExerciseActivity activity;

    @Before
    public void start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExerciseActivity.class)
                .putExtra("exercises", "Squats;%;1;%;v1;%;i;%;e|^|Lunges;%;1;%;v2;%;i;%;e|^|")
                .putExtra("loop", 1);
        // setup takes the activity through create, start and resume before the engine is reported
        // ready.
        controller = Robolectric.buildActivity(ExerciseActivity.class, intent).setup();
        activity = controller.get();
        // the engine reports that it is ready
        shadowOf(activity.sessionController.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
    }

    @After
    public void stop() {
        controller.destroy();
    }

    /**
     * Each pass sleeps 20 ms in real time but advances the main looper by 100 ms, so looper-timed
     * steps move faster than the clock; the limit is 20 seconds.
     */
    private void runUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private List<String> spoken() {
        return shadowOf(activity.sessionController.tts).getSpokenTextList();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void runsTheWholeSessionAndFinishes() throws InterruptedException {
        runUntil(() -> activity.isFinishing());
        // Each exercise is announced and then counted down before it runs, and the ending note
        // comes last.
        assertEquals(List.of("Starting exercise Squats in ", "3", "2", "1", "Starting exercise Lunges in ", "3", "2", "1",
                activity.getString(R.string.ending_session_note)), spoken());
        // At the end the ring is full, the last exercise stays named, the next line shows the
        // session-over message with an empty label, and the foreground service has been started.
        assertEquals(1.0f, ((CircularSeekBar) activity.findViewById(R.id.progressBar)).progress, 0f);
        assertEquals("Lunges", text(R.id.currentExerciseTextView));
        assertEquals(activity.getString(R.string.session_over_message), text(R.id.nextExerciseTextView));
        assertEquals("", text(R.id.nextLabel));
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ForegroundService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void pauseStopsTheProgressAndResumeContinuesIt() throws InterruptedException {
        ExerciseVoiceCoach coach = activity.sessionController;
        runUntil(() -> coach.elapsedTicks >= 2);
        // Pausing after two ticks stops the coach, freezes elapsedTicks and stops the foreground
        // service.
        activity.findViewById(R.id.playPauseBackground).performClick();
        assertFalse(coach.started);
        int ticks = coach.elapsedTicks;
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(ticks, coach.elapsedTicks);
        assertEquals(ForegroundService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());

        activity.findViewById(R.id.playPauseBackground).performClick();
        assertTrue(coach.started);
        // The first four spoken items are the opening announcement and its countdown, so index 4
        // holds the resume announcement.
        assertEquals("Continuing exercise Squats in ", spoken().get(4));
        // currentIndex reaches 2 once the second exercise's countdown has run out, as the next
        // test shows.
        runUntil(() -> coach.currentIndex == 2);
        assertTrue(spoken().size() > 5);
    }

    @Test
    public void countsDownThreeTwoOneBeforeTheExercise() {
        ExerciseVoiceCoach coach = activity.sessionController;
        // Cancelling the timer leaves the manual run calls below as the only thing moving the
        // coach.
        coach.tickTimer.cancel();
        ShadowTextToSpeech tts = shadowOf(coach.tts);
        Exercise lunges = coach.exercises.get(1);
        // The count sits in a shared int holder, starting at 3, that the task decrements on each
        // run.
        Ref.IntRef count = new Ref.IntRef();
        count.element = 3;
        TickTask task = new TickTask(count, coach, lunges);
        coach.announcing = true;
        // Runs one to three speak 3, 2 and 1 and keep the announcement on; the fourth run ends it,
        // sets currentIndex to 2 and clears elapsedTicks.
        for (int i = 0; i < 3; i++) {
            task.run();
            assertTrue(coach.announcing);
        }
        task.run();
        assertFalse(coach.announcing);
        assertEquals(2, coach.currentIndex);
        assertEquals(0, coach.elapsedTicks);
        List<String> spoken = tts.getSpokenTextList();
        assertEquals(List.of("3", "2", "1"), spoken.subList(spoken.size() - 3, spoken.size()));
    }

    @Test
    public void backAsksBeforeLeaving() throws InterruptedException {
        ExerciseVoiceCoach coach = activity.sessionController;
        // Waiting for the countdown to end means close is tapped while an exercise is being timed.
        runUntil(() -> !coach.announcing);
        // Close pauses the coach and asks first; the negative button dismisses the question and
        // resumes without leaving.
        activity.findViewById(R.id.closeButton).performClick();
        assertFalse(coach.started);
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(coach.started);
        assertFalse(activity.isFinishing());

        runUntil(() -> !coach.announcing);
        // Back shows the same question, and its positive button finishes the activity.
        activity.onBackPressed();
        dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
