/*
 * Drives the timed part of a session. Each run adds one tick to the coach's elapsedTicks and turns
 * the ticks into a fraction of the current exercise. It passes that fraction to the coach's
 * listener, then hands over to announceExercise when the fraction reaches 1.
 */
package app.coach;

import java.util.List;
import java.util.TimerTask;

import app.model.Exercise;

/**
 * Runs every progressPeriodMs on the coach's progressTimer. While the coach is started and not
 * announcing it counts the current exercise's ticks, reports its progress, and announces the next
 * exercise (or the end of the session) once the exercise's seconds are up.
 */
public final class ProgressTask extends TimerTask {
    public final ExerciseVoiceCoach coach;

    public ProgressTask(ExerciseVoiceCoach coach) {
        this.coach = coach;
    }

    @Override
    public void run() {
        ExerciseVoiceCoach coach = this.coach;
        if (!coach.started || coach.announcing) {
            return;
        }
        List<Exercise> exercises = coach.exercises;
        // currentIndex points just past the current exercise, so index - 1 is the current one and
        // the index itself is the next.
        Exercise current = exercises.get(coach.currentIndex - 1);
        Exercise next = coach.currentIndex < exercises.size() ? exercises.get(coach.currentIndex) : null;
        coach.elapsedTicks++;
        // With a 1000 ms period and a 30 s exercise, tick 15 gives 15 * 1000 / 30000 = 0.5; the
        // clamp keeps the last report at exactly 1.
        float fraction = Math.min(1.0f, coach.elapsedTicks * coach.progressPeriodMs / (current.duration * 1000.0f));
        if (coach.listener != null) {
            coach.listener.onProgressUpdate(current, next, fraction);
        }
        if (fraction >= 1.0f) {
            // After the last exercise, next is null and is passed on as null.
            coach.announceExercise(next);
        }
    }
}
