/*
 * Starts a session in one step on the main dispatcher. It creates the speech engine with the coach
 * as its init listener, schedules ProgressTask on the coach's progress timer, and then resumes the
 * exercise. Returning Unit completes the block without suspending.
 */
package coach;

import android.speech.tts.TextToSpeech;

import app.coach.ProgressTask;
import app.coach.ExerciseVoiceCoach;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * The block that ExerciseActivity launches on the main dispatcher: gives the coach its speech
 * engine, starts its progress ticking and starts the session.
 */
public final class StartSessionBlock implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final ExerciseVoiceCoach coach;
    public final Continuation<? super Unit> continuation;

    public StartSessionBlock(ExerciseVoiceCoach coach, Continuation<? super Unit> continuation) {
        this.coach = coach;
        this.continuation = continuation;
    }

    @Override
    public Object invoke(CoroutineScope scope, Continuation<? super Unit> completion) {
        // The coach is passed as the OnInitListener, so it is told when the engine is ready.
        coach.tts = new TextToSpeech(coach.context, coach);
        // ProgressTask does nothing while the coach is not started or is announcing, so early
        // ticks are skipped.
        coach.progressTimer.schedule(new ProgressTask(coach), coach.progressDelayMs, coach.progressPeriodMs);
        coach.resumeExercise();
        return Unit.INSTANCE;
    }
}
