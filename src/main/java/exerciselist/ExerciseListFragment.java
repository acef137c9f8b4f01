/*
 * Shows the workout's exercises in a bottom sheet. Its rows are built by ExerciseAdapter from the
 * hosting ExerciseMain's exercise list and loop count.
 */
package exerciselist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import homeworkout.homeworkouts.day30.R;
import pack.ExerciseAdapter;
import walking.workout.weightloss.exercise_main.ExerciseMain;

/**
 * Bottom sheet listing the workout's exercises.
 */
public class ExerciseListFragment extends BottomSheetDialogFragment {
    public final ExerciseMain activity;

    public ExerciseListFragment(ExerciseMain activity) {
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root is the RecyclerView itself, hence the cast; attachToRoot is false
        // because the fragment attaches the returned view.
        RecyclerView list = (RecyclerView) inflater.inflate(R.layout.fragment_exercise_list, container, false);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter holds the activity's list itself rather than a copy, and gets the fragment's
        // lifecycle, not the activity's.
        list.setAdapter(new ExerciseAdapter(activity, activity.exercises, getLifecycle(), activity.loopCount));
        return list;
    }
}
