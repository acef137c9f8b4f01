/*
 * Drives the ExerciseMain workout screen under Robolectric: each test builds it from an intent
 * whose exercise list holds entries split by "|^|" and fields by ";%;", where the second field is
 * seconds when positive and a repetition count when negative. Tests then let time pass, either by
 * idling the paused main looper alone or, through runUntil, by also sleeping in real time. They
 * check the activity's fields, views, started intents and the "prefs.xml" preferences the screen
 * writes. start stores the controller and activity that every helper reads, and @After destroys
 * that controller.
 */
package walking.workout.weightloss.exercise_main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

import app.model.Exercise;
import homeworkout.homeworkouts.day30.R;
import walking.workout.weightloss.card_overlay_activity.FloatingWidgetShowService;

@RunWith(RobolectricTestRunner.class)
public class ExerciseMainTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The screen keeps its state here (elapsed seconds in "currentSecUp", and flags such as
     * "isPlaying", "cardIsShown" and "victory"), so tests read and preset values through this
     * handle.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("prefs.xml", Context.MODE_PRIVATE);
    private ActivityController<ExerciseMain> controller;
    private ExerciseMain activity;

    @After
    public void stop() {
        // Only the last controller assigned is destroyed here, which is why a test that starts
        // several screens destroys the earlier ones itself.
        controller.destroy();
    }

    private ExerciseMain start(String exercises, String imageUrl) {
        Intent intent = new Intent(app, ExerciseMain.class).putExtra("exercises", exercises).putExtra("loop", 1).putExtra("imageUrl", imageUrl);
        // setup() takes the activity through create, start and resume, so the screen is showing
        // its first exercise on return.
        controller = Robolectric.buildActivity(ExerciseMain.class, intent).setup();
        activity = controller.get();
        return activity;
    }

    /** Lets the screen's one-second start delay pass. */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Polls for up to 15 s, failing with "timed out" if the deadline passes. Each round sleeps 20
     * ms of wall time and also idles the looper 20 ms, so the condition can come true whether the
     * screen's progress rides on posted looper messages or on real time.
     */
    private static void runUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle(20);
        }
    }

    private String timeText() {
        return ((TextView) activity.findViewById(R.id.exercise_time_textView)).getText().toString();
    }

    @Test
    public void runsATimedExerciseABreakAndRepetitionsToTheFinishedState() throws InterruptedException {
        // The entries are Squats for 2 s, a 2 s Break, and Push ups for 10 repetitions, so the run
        // shows both timed entries advancing on their own and the last entry, counted in
        // repetitions, waiting for a click.
        start("Squats;%;2;%;null;%;i;%;e|^|Break;%;2;%;null;%;i;%;e|^|Push ups;%;-10;%;null;%;i;%;e|^|", "");
        assertEquals("Squats", ((TextView) activity.findViewById(R.id.currentExerciseTextView)).getText().toString());
        idle(1000);
        assertTrue(activity.timerRunning);
        runUntil(() -> activity.currentPosition == 1);
        assertEquals("Break", activity.currentExerciseTextView.getText().toString());
        assertTrue(activity.timerRunning);
        runUntil(() -> activity.currentPosition == 2);
        assertEquals("Push ups", activity.currentExerciseTextView.getText().toString());
        assertEquals("10 times", timeText());
        // On a repetition entry there is no timer to pause, and as the last entry its next button
        // reads Finish.
        assertEquals(View.INVISIBLE, activity.playPauseLayout.getVisibility());
        assertEquals("Finish", activity.nextButtonText.getText().toString());

        // Clicking Finish on the last entry ends the workout: the finished panel shows and
        // "isPlaying" is stored as false.
        activity.findViewById(R.id.nextExerciseLayout).performClick();
        assertEquals(View.VISIBLE, activity.bottomFinished.getVisibility());
        assertEquals("Congratulations!", activity.currentExerciseTextView.getText().toString());
        assertFalse(prefs.getBoolean("isPlaying", true));
    }

    @Test
    public void timeLabelTakesTheFormOfTheDuration() throws InterruptedException {
        // Each case gives a duration, the running label after 5 s and the remaining countdown.
        // Under a minute the label uses seconds (45 gives "05 / 45 s"), a whole minute gives "1
        // min", and a mixed one gives "1m 30s". The countdown is the duration minus 5, e.g. 90 - 5
        // = 85 s shown as "1:25 min".
        String[][] cases = {{"45", "05 / 45 s", "0:40 min"}, {"60", "0:05 / 1 min", "0:55 min"}, {"90", "0:05 / 1m 30s", "1:25 min"}};
        for (String[] c : cases) {
            // The loop reuses the controller field, so the previous case's screen has to be
            // destroyed before the next one starts.
            if (controller != null) {
                controller.destroy();
            }
            start("Plank;%;" + c[0] + ";%;null;%;i;%;e|^|", "");
            // Stored before the start delay ends, so the timer picks up from 5 s already elapsed.
            prefs.edit().putInt("currentSecUp", 5).apply();
            idle(1000);
            runUntil(() -> timeText().contains("/"));
            assertEquals(c[1], timeText());
            assertEquals(c[2], activity.countDownText);
        }
    }

    @Test
    public void pauseAndPlayKeepTheElapsedTime() throws InterruptedException {
        start("Plank;%;60;%;null;%;i;%;e|^|", "");
        idle(1000);
        // Waiting for 2 s elapsed makes sure the timer has really ticked before it is paused.
        runUntil(() -> prefs.getInt("currentSecUp", 0) >= 2);
        activity.findViewById(R.id.play_pause_backGround).performClick();
        assertFalse(activity.timerRunning);
        int elapsed = prefs.getInt("currentSecUp", 0);
        // Both real time and looper time pass while paused, so the stored count must stay fixed
        // whichever one the timer follows.
        Thread.sleep(1500);
        idle(1500);
        assertEquals(elapsed, prefs.getInt("currentSecUp", 0));

        activity.findViewById(R.id.play_pause_backGround).performClick();
        assertTrue(activity.timerRunning);
        runUntil(() -> prefs.getInt("currentSecUp", 0) > elapsed);
        // The expected label is "0:0" followed by the paused count, so it holds only while that
        // count is one digit, e.g. 2 gives "0:02 / 1 min".
        assertEquals("0:0" + elapsed + " / 1 min", timeText());
    }

    @Test
    public void leavingMidWorkoutWithOverlayPermissionStartsTheCardAtTheStoredPosition() {
        ShadowSettings.setCanDrawOverlays(true);
        start("Squats;%;30;%;null;%;i;%;e|^|Lunges;%;30;%;null;%;i;%;e|^|", "");
        idle(1000);
        // Moving on once puts the screen at position 1, Lunges, before it is left.
        activity.findViewById(R.id.nextExerciseLayout).performClick();
        controller.pause();
        Intent card;
        // Other services may be started first, so they are skipped until the card service appears.
        // If none is left, getNextStartedService gives null and the test fails on that null.
        do {
            card = shadowOf(app).getNextStartedService();
        } while (!card.getComponent().getClassName().equals(FloatingWidgetShowService.class.getName()));
        assertEquals(1, card.getIntExtra("currentExercisePosition", -1));
        assertEquals("Lunges", Exercise.parseList(card.getStringExtra("exercises")).get(1).name);
        assertTrue(prefs.getBoolean("cardIsShown", false));
    }

    @Test
    public void aRepetitionExerciseLeftAndResumedAfterARunningTimerStaysPut() throws InterruptedException {
        ShadowSettings.setCanDrawOverlays(true);
        // Squats runs for 2 s on its own timer, then Push ups waits for 10 repetitions; each
        // pause/resume pair stands for leaving and coming back.
        start("Squats;%;2;%;null;%;i;%;e|^|Push ups;%;-10;%;null;%;i;%;e|^|Lunges;%;30;%;null;%;i;%;e|^|", "");
        idle(1000);
        controller.pause().resume();
        assertTrue(activity.timerRunning);
        runUntil(() -> activity.currentPosition == 1);
        // Coming back on a repetition entry must not move on, so after 300 ms the screen is still
        // on Push ups.
        controller.pause().resume();
        Thread.sleep(300);
        idle(300);
        assertEquals(1, activity.currentPosition);
        assertEquals("10 times", timeText());
    }

    @Test
    public void shareSendsThePackImageAsAContentUri() throws Exception {
        // Registering Picasso's provider gives Picasso the context it needs to load the pack
        // image.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // A 4x4 PNG in the cache dir is passed as a file Uri, so the share must turn it into a
        // content Uri.
        File image = new File(app.getCacheDir(), "pack.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A single repetition entry means one click on the next button finishes the workout and
        // reveals the share button.
        start("Squats;%;-5;%;null;%;i;%;e|^|", Uri.fromFile(image).toString());
        activity.findViewById(R.id.nextExerciseLayout).performClick();
        ((android.view.ViewGroup) activity.findViewById(R.id.bottom_finished)).getChildAt(0).performClick();
        // this Android never grants the legacy storage permission: the share goes on without it
        assertNull(shadowOf(activity).getLastRequestedPermission());
        // The share intent appears only once loading the image lets it start, so the test polls
        // for it.
        runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The started activity is a chooser; the send intent itself sits in its EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("homeworkout.homeworkouts.day30.provider", stream.getAuthority());
        assertTrue(prefs.getBoolean("victory", false));
    }

    @Test
    public void dialogsOpenTheOverlaySettingAndLeaveThroughTheMainScreenFromTheCard() {
        // Opened from the widget with no overlay permission granted, the screen asks for it at
        // once in a dialog.
        Intent intent = new Intent(app, ExerciseMain.class).putExtra("exercises", "Squats;%;-5;%;null;%;i;%;e|^|").putExtra("fromwidget", true);
        controller = Robolectric.buildActivity(ExerciseMain.class, intent).setup();
        activity = controller.get();
        android.app.AlertDialog overlay = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        overlay.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        ((android.view.ViewGroup) activity.findViewById(R.id.bottom_buttons)).getChildAt(0).performClick();
        android.app.AlertDialog exit = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        exit.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        // Leaving through the exit dialog opens MainActivity and finishes this screen.
        assertEquals(walking.workout.weightloss.MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void listSheetShowsEachExerciseWithItsSecondsOrTimes() {
        start("Squats;%;30;%;null;%;i;%;e|^|Push ups;%;-10;%;null;%;i;%;e|^|", "");
        ((android.view.ViewGroup) activity.findViewById(R.id.bottom_buttons)).getChildAt(2).performClick();
        idle(10);
        androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView)
                ((exerciselist.ExerciseListFragment) activity.getSupportFragmentManager().getFragments().get(0)).getView();
        // A RecyclerView creates its item views only when laid out, so without these two calls
        // getChildCount would be 0.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals(2, list.getChildCount());
        // A positive amount shows as seconds and a negative one as times, so 30 gives "30 s" and
        // -10 gives "10 times".
        assertEquals("30 s", ((TextView) list.getChildAt(0).findViewById(R.id.exerciseAmountTextView)).getText().toString());
        assertEquals("Push ups", ((TextView) list.getChildAt(1).findViewById(R.id.exerciseNameTextView)).getText().toString());
        assertEquals("10 times", ((TextView) list.getChildAt(1).findViewById(R.id.exerciseAmountTextView)).getText().toString());
    }
}
