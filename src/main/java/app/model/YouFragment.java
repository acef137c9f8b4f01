/*
 * A fragment that inflates the "you" screen and publishes its root view in a static field. It asks
 * WorkoutLoader twice: once for "you" against the view with true, and once for "all" with false.
 * Only the second result is kept, in the static list shared by every instance.
 */
package app.model;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import homeworkout.homeworkouts.day30.R;

import java.util.ArrayList;

public class YouFragment extends Fragment {

    public static View cachedView;
    public static ArrayList<Workout> workouts;
    public View rootView;

    /**
     * The framework recreates fragments through a public no-argument constructor.
     */
    public YouFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_you, container, false);
        // Each new view replaces the static one, so the field holds the latest instance's root.
        cachedView = rootView;

        WorkoutLoader workoutLoader = new WorkoutLoader();
        // The list returned by this call is not stored.
        workoutLoader.loadWorkouts(requireContext(), "you", rootView, true);

        workouts = workoutLoader.loadWorkouts(requireContext(), "all", rootView, false);

        return rootView;
    }

    // The static view is let go with the fragment's view, so it keeps no destroyed activity alive
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cachedView = null;
    }

}
