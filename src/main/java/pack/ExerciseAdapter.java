/*
 * Binds a list of exercises to RecyclerView rows showing a name and an amount. Each holder looks
 * up its two text views once per row view, and binding only sets their text. The adapter holds the
 * caller's list, whose size gives the row count.
 */
package pack;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.model.Exercise;
import homeworkout.homeworkouts.day30.R;

/**
 * One row an exercise: its name, and its seconds or, for 0 or less, its repetitions.
 */
public class ExerciseAdapter extends RecyclerView.Adapter<ExerciseAdapter.ExerciseHolder> {
    public final Context context;
    public final List<Exercise> exercises;
    public final Lifecycle lifecycle;
    public final int loopCount;

    public ExerciseAdapter(Context context, List<Exercise> exercises, Lifecycle lifecycle, int loopCount) {
        this.context = context;
        this.exercises = exercises;
        this.lifecycle = lifecycle;
        this.loopCount = loopCount;
    }

    /**
     * Caches the row's two text views so that rebinding a recycled row skips findViewById.
     */
    public static class ExerciseHolder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final TextView amount;

        public ExerciseHolder(View row) {
            super(row);
            name = row.findViewById(R.id.exerciseNameTextView);
            amount = row.findViewById(R.id.exerciseAmountTextView);
        }
    }

    @Override
    public ExerciseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent supplies layout parameters, but attachToRoot is false because the
        // RecyclerView attaches rows itself.
        return new ExerciseHolder(LayoutInflater.from(context).inflate(R.layout.exercise_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ExerciseHolder holder, int position) {
        Exercise exercise = exercises.get(position);
        holder.name.setText(exercise.name);
        // A duration of 30 goes into seconds_short_hand as "30". A duration of -12 shows "12 "
        // followed by the times string, and 0 shows "0 " with the same string.
        holder.amount.setText(exercise.duration > 0
                ? context.getString(R.string.seconds_short_hand, String.valueOf(exercise.duration))
                : Math.abs(exercise.duration) + " " + context.getString(R.string.times));
    }

    @Override
    public int getItemCount() {
        return exercises.size();
    }
}
