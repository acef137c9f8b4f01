/*
 * Counts down aloud on the coach's tick timer. The remaining count lives in a shared IntRef so
 * that one holder carries the value from run to run. While the count is above 0, each run speaks,
 * plays and reports one step; the run that finds it at 0 closes the countdown.
 */
package app.coach;

import android.media.MediaPlayer;
import android.speech.tts.TextToSpeech;

import java.util.TimerTask;

import kotlin.jvm.internal.Ref;

/**
 * The 3-2-1 countdown before the session goes on. Each run speaks the count, plays the tick and
 * reports onTick; at 0 it stops the tick timer and ends the announcement.
 */
public class ResumeTickTask extends TimerTask {
    public final Ref.IntRef count;
    public final ExerciseVoiceCoach coach;

    public ResumeTickTask(Ref.IntRef count, ExerciseVoiceCoach coach) {
        this.count = count;
        this.coach = coach;
    }

    @Override
    public void run() {
        ExerciseVoiceCoach.VoiceCoachListener listener = coach.listener;
        if (count.element > 0) {
            TextToSpeech tts = coach.tts;
            if (tts != null) {
                // QUEUE_ADD queues the number behind any speech already playing instead of cutting
                // it off.
                tts.speak(String.valueOf(count.element), TextToSpeech.QUEUE_ADD, null, "tick");
            }
            MediaPlayer tickPlayer = coach.tickPlayer;
            if (tickPlayer != null) {
                tickPlayer.start();
            }
            if (listener != null) {
                listener.onTick();
            }
            // Decrementing after reporting means a count of 3 speaks 3, 2, 1, and the fourth run
            // finishes.
            count.element--;
            return;
        }
        // Cancelling stops further runs, and clearing announcing lets ProgressTask count ticks
        // again.
        coach.tickTimer.cancel();
        coach.announcing = false;
        if (listener != null) {
            listener.onCountdownFinished();
        }
    }
}
