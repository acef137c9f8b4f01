package app.coach;

import android.media.MediaPlayer;
import android.speech.tts.TextToSpeech;

import java.util.TimerTask;

import app.ref.IntRef;

/**
 * The 3-2-1 countdown before the session goes on. Each run speaks the count, plays the tick and
 * reports onTick; at 0 it stops the tick timer and ends the announcement.
 */
public class ResumeTickTask extends TimerTask {
    public final IntRef count;
    public final ExerciseVoiceCoach coach;

    public ResumeTickTask(IntRef count, ExerciseVoiceCoach coach) {
        this.count = count;
        this.coach = coach;
    }

    @Override
    public void run() {
        ExerciseVoiceCoach.VoiceCoachListener listener = coach.listener;
        if (count.value > 0) {
            TextToSpeech tts = coach.tts;
            if (tts != null) {
                tts.speak(String.valueOf(count.value), TextToSpeech.QUEUE_ADD, null, "tick");
            }
            MediaPlayer tickPlayer = coach.tickPlayer;
            if (tickPlayer != null) {
                tickPlayer.start();
            }
            if (listener != null) {
                listener.onTick();
            }
            count.value--;
            return;
        }
        coach.tickTimer.cancel();
        coach.announcing = false;
        if (listener != null) {
            listener.onCountdownFinished();
        }
    }
}
