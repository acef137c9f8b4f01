/*
 * Tells the coach's listener that the session has ended once the utterance with id
 * "ending_session" finishes speaking; starts and errors of any utterance are ignored.
 */
package app.coach;

import android.speech.tts.UtteranceProgressListener;

/**
 * Ends the session once the "ending_session" note has been spoken.
 */
public final class EndingUtteranceListener extends UtteranceProgressListener {
    public final ExerciseVoiceCoach coach;

    public EndingUtteranceListener(ExerciseVoiceCoach coach) {
        this.coach = coach;
    }

    @Override
    public void onStart(String utteranceId) {
    }

    @Override
    public void onDone(String utteranceId) {
        // The listener is read from the coach on every call, so one set or cleared later is
        // honoured.
        ExerciseVoiceCoach.VoiceCoachListener listener = coach.listener;
        if ("ending_session".equals(utteranceId) && listener != null) {
            listener.onSessionEnded();
        }
    }

    @Override
    public void onError(String utteranceId) {
    }
}
