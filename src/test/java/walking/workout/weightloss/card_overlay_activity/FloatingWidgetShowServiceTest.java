/*
 * Runs the floating workout card service in the state ExerciseMain leaves it in and watches its
 * timer. The card reads the workout from its start intent and its progress from shared
 * preferences, ticks the current exercise, and writes back the position and victory. Tests drive
 * it with real sleeps plus main-looper time, then read its views and counters directly. Without a
 * subscription it swaps to a premium prompt after five ticks, and its Later and Get premium links
 * hand control back to ExerciseMain or MainActivity.
 */
package walking.workout.weightloss.card_overlay_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import app.model.Exercise;
import homeworkout.homeworkouts.day30.R;
import walking.workout.weightloss.exercise_main.ExerciseMain;

@RunWith(RobolectricTestRunner.class)
public class FloatingWidgetShowServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("prefs.xml", Context.MODE_PRIVATE);
    private ServiceController<FloatingWidgetShowService> controller;
    private FloatingWidgetShowService card;

    @After
    public void stop() {
        // Each test leaves its last controller started, so it is torn down here; a test that
        // restarts the card destroys the first card itself.
        controller.destroy();
    }

    /** Starts the card as ExerciseMain does when it is left mid-workout with the timer running. */
    private void start(String exercises, int position) {
        // These flags describe a workout left playing mid-exercise; the position goes both to
        // preferences and to the intent.
        prefs.edit().putBoolean("isPlaying", true).putBoolean("isPlayingService", true).putBoolean("changeTime", true).putInt("currentExercisePosition", position).apply();
        Intent intent = new Intent(app, FloatingWidgetShowService.class).putExtra("exercises", exercises)
                .putExtra("loop", 1).putExtra("imageUrl", "").putExtra("currentExercisePosition", position);
        controller = Robolectric.buildService(FloatingWidgetShowService.class, intent).create().startCommand(0, 1);
        card = controller.get();
    }

    /**
     * Work may be timed on another thread or by the main looper, so each pass sleeps in real time
     * and advances the looper by the same 20 ms; it fails after 15 seconds.
     */
    private static void runUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private static String text(View view) {
        return ((android.widget.TextView) view).getText().toString();
    }

    @Test
    public void showsTheCurrentExerciseCountsAndOpensTheWorkoutScreenFromLater() throws InterruptedException {
        start("Squats;%;30;%;vid;%;info;%;extra|^|Lunges;%;30;%;null;%;i;%;e|^|", 0);
        // After at least three ticks and one more second, the 30-second exercise should show
        // between 1 and 5 seconds elapsed; 3 gives "0:03 / 0m 30s" and "0:27 min", and the ranges
        // absorb timing slack.
        runUntil(() -> card.tickCount >= 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("Squats", text(card.currentExerciseTextView));
        assertTrue(text(card.exerciseTimeTextView).matches("0:0[1-5] / 0m 30s"));
        assertTrue(card.countDownText.matches("0:2[5-9] min"));
        assertTrue(card.isPlaying);

        // Later hands the whole exercise string, video id, info and extra included, back to
        // ExerciseMain flagged as coming from the widget, and marks the card as shown.
        card.laterTextView.performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(ExerciseMain.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("fromwidget", false));
        List<Exercise> exercises = Exercise.parseList(open.getStringExtra("exercises"));
        assertEquals("vid", exercises.get(0).videoId);
        assertEquals("info", exercises.get(0).info);
        assertEquals("extra", exercises.get(0).extra);
        assertTrue(prefs.getBoolean("cardIsShown", false));
    }

    @Test
    public void premiumPromptAfterFiveTicksWithoutASubscriptionOnly() throws InterruptedException {
        start("Plank;%;60;%;null;%;i;%;e|^|", 0);
        // With no subscription, five ticks are enough to replace the workout view with the premium
        // prompt, which is also spoken.
        runUntil(() -> card.tickCount >= 5);
        assertEquals(View.VISIBLE, card.premiumLayout.getVisibility());
        assertEquals(View.GONE, card.workoutLayout.getVisibility());
        assertTrue(shadowOf(card.textToSpeech).getLastSpokenText().contains("premium"));
        // Get premium goes to MainActivity with "fromOverlayPage", the same entry PremiumOfferTest
        // follows to the offer.
        card.getPremiumTextView.performClick();
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(walking.workout.weightloss.MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.hasExtra("fromOverlayPage"));
        // The first card is destroyed here; the After method then destroys the second.
        controller.destroy();

        // With the subscription flag set and timeCount seeded, six ticks pass and the workout view
        // stays.
        prefs.edit().putBoolean("sixMonthSubscribed", true).putInt("timeCount", 1).apply();
        start("Plank;%;60;%;null;%;i;%;e|^|", 0);
        runUntil(() -> card.tickCount >= 6);
        assertEquals(View.GONE, card.premiumLayout.getVisibility());
        assertEquals(View.VISIBLE, card.workoutLayout.getVisibility());
    }

    @Test
    public void nextMovesOnAndTheLastExerciseEndsInVictory() throws InterruptedException {
        start("Squats;%;30;%;null;%;i;%;e|^|Break;%;2;%;null;%;i;%;e|^|", 0);
        // Next skips to the last exercise, saves position 1 and hides itself, since nothing
        // follows.
        card.nextImageView.performClick();
        assertEquals(1, prefs.getInt("currentExercisePosition", 0));
        assertEquals(View.INVISIBLE, card.nextImageView.getVisibility());
        // The 2-second last exercise runs out, the card records victory, reopens ExerciseMain
        // marked as from the overlay and stops its timer.
        runUntil(() -> prefs.getBoolean("victory", false));
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(ExerciseMain.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("fromOverlayPage", false));
        assertFalse(card.timerRunning);
    }
}
