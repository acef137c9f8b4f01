/*
 * Reads every workout from a bundled JSON asset into Workout, ExercisePack and Exercise objects.
 * It keeps those whose category matches, or all of them for "all". The whole file is read into one
 * string and parsed, and each kept entry is converted by readWorkout. When show is set, the first
 * kept workout's packs also fill the home grid in two columns.
 */
package app.model;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

import homeworkout.homeworkouts.day30.R;

/**
 * Reads the workouts shipped in assets/workouts.json. A category of "all" keeps every workout;
 * with show, the first kept workout fills the packs grid of fragment_you.
 */
public class WorkoutLoader {
    public static final String WORKOUTS_ASSET = "workouts.json";
    public static final int COLUMNS = 2;

    public ArrayList<Workout> loadWorkouts(Context context, String category, View root, boolean show) {
        ArrayList<Workout> workouts = new ArrayList<>();
        try (InputStream in = context.getAssets().open(WORKOUTS_ASSET)) {
            // The \A delimiter matches only at the start of input, so next returns the whole
            // stream as one token.
            JSONArray all = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("workouts");
            for (int i = 0; i < all.length(); i++) {
                JSONObject item = all.getJSONObject(i);
                // With "all" the short-circuit never reads the item's category. For any other
                // category, an item without one throws JSONException.
                if (category.equals("all") || category.equals(item.getString("category"))) {
                    workouts.add(readWorkout(item));
                }
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        // root is used only inside this branch, so it is not touched when show is false or nothing
        // was kept.
        if (show && !workouts.isEmpty()) {
            Workout workout = workouts.get(0);
            RecyclerView grid = root.findViewById(R.id.packsRecyclerView);
            grid.setLayoutManager(new GridLayoutManager(context, COLUMNS));
            grid.setAdapter(new SubsetAdapter(context, workout.id, COLUMNS, workout.packs, workout.title));
        }
        return workouts;
    }

    /**
     * Every pack and exercise key is required except videoId, which becomes null when absent. Any
     * other missing key throws out of readWorkout, so the workout is not added and, through the
     * caller's catch, no later workout is read either.
     */
    private static Workout readWorkout(JSONObject item) throws JSONException {
        Workout workout = new Workout();
        workout.id = item.getString("id");
        workout.title = item.getString("title");
        JSONArray packs = item.getJSONArray("packs");
        for (int i = 0; i < packs.length(); i++) {
            JSONObject p = packs.getJSONObject(i);
            ExercisePack pack = new ExercisePack();
            pack.name = p.getString("name");
            pack.title = p.getString("title");
            pack.imageUrl = p.getString("imageUrl");
            pack.premium = p.getString("premium");
            pack.loopCount = p.getInt("loopCount");
            pack.isHero = p.getBoolean("isHero");
            JSONArray exercises = p.getJSONArray("exercises");
            for (int j = 0; j < exercises.length(); j++) {
                JSONObject e = exercises.getJSONObject(j);
                Exercise exercise = new Exercise();
                exercise.name = e.getString("name");
                exercise.duration = e.getLong("duration");
                exercise.videoId = e.optString("videoId", null);
                exercise.info = e.getString("info");
                exercise.extra = e.getString("extra");
                pack.exercises.add(exercise);
            }
            workout.packs.add(pack);
        }
        return workout;
    }
}
