/*
 * Drives the packs flow through real activities under Robolectric: the launcher activity forwards
 * to the home screen, whose grid opens a pack's detail screen, which in turn starts the workout.
 * Robolectric records started intents instead of launching them, so each step reads the next
 * intent and builds that activity itself. Subscription state lives in the "prefs.xml" preferences
 * and decides whether the last pack opens or offers premium. The final test calls WorkoutLoader
 * directly to check its filter and its show flag.
 */
package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.squareup.picasso.PicassoProvider;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import homeworkout.homeworkouts.day30.R;
import walking.workout.weightloss.MainActivity;
import walking.workout.weightloss.SecondActivity;
import walking.workout.weightloss.exercise_main.ExerciseMain;
import walking.workout.weightloss.pack_activity.PackActivity;

@RunWith(RobolectricTestRunner.class)
public class PacksTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void picasso() {
        // Picasso sets itself up through this provider, and the home grid loads its images with
        // Picasso, so the provider must exist before any activity is built.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** Starts the app from its launcher and returns the home screen's packs grid. */
    private RecyclerView homeGrid() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent home = shadowOf(main).getNextStartedActivity();
        SecondActivity second = Robolectric.buildActivity(SecondActivity.class, home).setup().get();
        // Running the queued main-thread work lets the grid lay out its children before they are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        return second.findViewById(R.id.packsRecyclerView);
    }

    private static Intent tapPack(RecyclerView grid, int position) {
        // A null result means the tap started no activity, as happens for a locked pack.
        grid.getChildAt(position).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void subscribe() {
        // Writes the flag checked when a locked pack is tapped; the grid built earlier honours it
        // on the next tap without being rebuilt.
        RuntimeEnvironment.getApplication().getSharedPreferences("prefs.xml", Context.MODE_PRIVATE).edit().putBoolean("sixMonthSubscribed", true).apply();
    }

    @Test
    public void fromTheLauncherToAPackAndItsWorkout() {
        RecyclerView grid = homeGrid();
        assertEquals(3, grid.getChildCount());
        assertEquals("Full body", ((TextView) grid.getChildAt(0).findViewById(R.id.subImageNameText)).getText().toString());
        // Without a subscription the third pack is locked and shows its purchase overlay.
        assertEquals(View.VISIBLE, grid.getChildAt(2).findViewById(R.id.purchaseBackground).getVisibility());
        // the end card is the last pack's
        assertTrue(grid.getChildAt(2).getHeight() > grid.getChildAt(0).getHeight());

        Intent details = tapPack(grid, 0);
        assertEquals(PackActivity.class.getName(), details.getComponent().getClassName());
        PackActivity pack = Robolectric.buildActivity(PackActivity.class, details).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Full body workout", ((CollapsingToolbarLayout) pack.findViewById(R.id.collapsing_toolbar)).getTitle().toString());
        RecyclerView list = pack.findViewById(R.id.exercisesRecyclerView);
        assertEquals(3, list.getAdapter().getItemCount());
        // An unsubscribed user gets an interstitial loader; the subscribed case below expects
        // none.
        assertNotNull(pack.getInterstitialLoader());

        pack.findViewById(R.id.startButton).performClick();
        Intent workout = shadowOf(pack).getNextStartedActivity();
        assertEquals(ExerciseMain.class.getName(), workout.getComponent().getClassName());
        // The exercises travel as one string in the parseList format; only name, duration and info
        // are compared here.
        List<Exercise> exercises = Exercise.parseList(workout.getStringExtra("exercises"));
        List<Exercise> expected = pack.getCurrentPack().exercises;
        assertEquals(expected.size(), exercises.size());
        for (int i = 0; i < expected.size(); i++) {
            assertEquals(expected.get(i).name, exercises.get(i).name);
            assertEquals(expected.get(i).duration, exercises.get(i).duration);
            assertEquals(expected.get(i).info, exercises.get(i).info);
        }
        assertEquals("file:///android_asset/packs/full_body.png", workout.getStringExtra("imageUrl"));

        pack.findViewById(R.id.musicButton).performClick();
        // The music button starts an intent whose selector carries the music-app category instead
        // of naming an app.
        assertTrue(shadowOf(pack).getNextStartedActivity().getSelector().hasCategory(Intent.CATEGORY_APP_MUSIC));
        // Choosing the toolbar's up item finishes the pack screen.
        shadowOf(pack).clickMenuItem(android.R.id.home);
        assertTrue(pack.isFinishing());
    }

    @Test
    public void lockedPackShowsTheOfferUntilSubscribed() {
        RecyclerView grid = homeGrid();
        // A locked pack starts nothing and opens the premium dialog instead.
        assertNull(tapPack(grid, 2));
        assertTrue(ShadowDialog.getLatestDialog() instanceof PremiumDialog);

        subscribe();
        Intent details = tapPack(grid, 2);
        assertEquals(PackActivity.class.getName(), details.getComponent().getClassName());
        // The pack itself is passed as a serializable extra under "pack_extra".
        assertEquals("HIIT", ((ExercisePack) details.getSerializableExtra("pack_extra")).name);
        PackActivity pack = Robolectric.buildActivity(PackActivity.class, details).setup().get();
        assertNull(pack.getInterstitialLoader());
    }

    @Test
    public void allKeepsEveryWorkoutAndShowFalseLeavesTheViewAlone() {
        View root = LayoutInflater.from(app).inflate(R.layout.fragment_you, null);
        // With show false, the "all" filter returns every workout but never sets the grid's
        // adapter; the "you" filter with show true keeps one workout and fills the grid with its
        // three packs.
        List<Workout> all = new WorkoutLoader().loadWorkouts(app, "all", root, false);
        assertEquals(2, all.size());
        assertEquals("Challenges", all.get(1).title);
        assertNull(((RecyclerView) root.findViewById(R.id.packsRecyclerView)).getAdapter());
        List<Workout> you = new WorkoutLoader().loadWorkouts(app, "you", root, true);
        assertEquals(1, you.size());
        assertEquals(3, ((RecyclerView) root.findViewById(R.id.packsRecyclerView)).getAdapter().getItemCount());
    }
}
