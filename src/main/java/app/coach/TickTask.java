/*
 * Adds a switch of exercise to the countdown: on the finishing run it moves the coach onto the
 * exercise before the base class ends the announcement.
 */
package app.coach;

import app.model.Exercise;
import kotlin.jvm.internal.Ref;

/**
 * The countdown before a new exercise. When it reaches 0 the exercise becomes the current one:
 * currentIndex moves past it and its progress starts from 0.
 */
public final class TickTask extends ResumeTickTask {
    public final Exercise exercise;

    public TickTask(Ref.IntRef count, ExerciseVoiceCoach coach, Exercise exercise) {
        super(count, coach);
        this.exercise = exercise;
    }

    @Override
    public void run() {
        if (count.element <= 0) {
            // Exercise does not override equals, so indexOf looks for this very instance; if it is
            // absent, -1 + 1 makes currentIndex 0.
            coach.currentIndex = coach.exercises.indexOf(exercise) + 1;
            coach.elapsedTicks = 0;
        }
        super.run();
    }
}
