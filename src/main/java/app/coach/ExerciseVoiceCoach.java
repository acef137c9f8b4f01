package app.coach;

import android.content.Context;
import android.media.MediaPlayer;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import homeworkout.homeworkouts.day30.R;

import app.model.Exercise;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

/**
 * Speaks exercise announcements through tts, runs the countdown timers and reports state changes
 * through listener.
 */
public final class ExerciseVoiceCoach implements TextToSpeech.OnInitListener {
    public boolean announcing;
    public final Context context;
    public int currentIndex;
    public int elapsedTicks;
    public final int delayMs;
    public boolean endingPlayed;
    public final List<Exercise> exercises;
    public final String[] languages;
    public VoiceCoachListener listener;
    public final long intervalMs;
    public MediaPlayer tickPlayer;
    public Timer idleTimer;
    public int startIndex;
    public boolean started;
    public Timer tickTimer;
    public TextToSpeech tts;
    public final Locale[] voiceLocales;
    public boolean resumed;

    public interface VoiceCoachListener {
        void onCountdownFinished();

        void onExerciseEnded();

        void onExerciseStarted();

        void onPaused();

        void onProgressUpdate(Exercise exercise, Exercise exercise2, float f);

        void onSessionEnded();

        void onTick();
    }

    public ExerciseVoiceCoach(Context context, VoiceCoachListener voiceCoachListener, List<Exercise> list, int i) {
        this.context = context;
        this.listener = voiceCoachListener;
        this.exercises = list;
        this.startIndex = i;
        this.idleTimer = new Timer();
        this.tickTimer = new Timer();
        this.intervalMs = 5L;
        this.delayMs = 200;
        // The two arrays are read in parallel by index in onInit, so they must keep the same
        // length and order. For example, "ru" at index 8 selects Locale.UK.
        this.languages = new String[]{"fr", "de", "es", "it", "pt", "id", "tr", "th", "ru", "ja"};
        this.voiceLocales = new Locale[]{Locale.FRENCH, Locale.GERMAN, Locale.US, Locale.ITALIAN, Locale.US, Locale.US, Locale.US, Locale.US, Locale.UK, Locale.JAPANESE};
    }

    /**
     * A null exercise marks the end of the session. Otherwise the exercise is announced and a
     * countdown is started.
     */
    public void announceExercise(Exercise exercise) {
        if (exercise != null) {
            VoiceCoachListener voiceCoachListener = this.listener;
            if (voiceCoachListener != null) {
                voiceCoachListener.onExerciseStarted();
            }
            VoiceCoachListener voiceCoachListener2 = this.listener;
            if (voiceCoachListener2 != null) {
                voiceCoachListener2.onExerciseEnded();
            }
            this.announcing = true;
            String lowerCase = exercise.name.toLowerCase();
            // The match is case-insensitive because the name is lowercased first, so "Rest" and
            // "BREAK" both match.
            if (StringsKt.contains(lowerCase, "break", false)) {
                TextToSpeech textToSpeech = this.tts;
                if (textToSpeech != null) {
                    StringBuilder builder = new StringBuilder("Break for ");
                    // With a duration of 30 this speaks "Break for 30 seconds starts in ".
                    builder.append(exercise.duration);
                    builder.append(" seconds starts in ");
                    // Queue mode 1 is QUEUE_ADD, so this is appended after any pending speech
                    // instead of cutting it off.
                    textToSpeech.speak(builder.toString(), 1, null, "exercise_start");
                }
            } else {
                String lowerCase2 = exercise.name.toLowerCase();
                if (StringsKt.contains(lowerCase2, "rest", false)) {
                    TextToSpeech textToSpeech2 = this.tts;
                    if (textToSpeech2 != null) {
                        StringBuilder builder2 = new StringBuilder("Break for ");
                        builder2.append(exercise.duration);
                        builder2.append(" seconds starts in ");
                        textToSpeech2.speak(builder2.toString(), 1, null, "exercise_start");
                    }
                } else if (!ArraysKt.contains(this.languages, Locale.getDefault().getLanguage())) {
                    // Unsupported device language: announce in English
                    TextToSpeech textToSpeech3 = this.tts;
                    if (textToSpeech3 != null) {
                        StringBuilder builder3 = new StringBuilder("Starting exercise ");
                        builder3.append(exercise.name);
                        builder3.append(" in ");
                        textToSpeech3.speak(builder3.toString(), 1, null, "exercise_start");
                    }
                } else {
                    TextToSpeech textToSpeech4 = this.tts;
                    if (textToSpeech4 != null) {
                        // Supported languages use the localized string, which does not include the
                        // exercise name.
                        textToSpeech4.speak(this.context.getString(R.string.starting_exercise), 1, null, "exercise_start");
                    }
                }
            }
            Ref.IntRef intRef = new Ref.IntRef();
            intRef.element = 3;
            // A fresh Timer is required because stopSpeech cancels tickTimer, and a cancelled
            // java.util.Timer cannot schedule again. The task runs at once and then every 1500 ms,
            // with the counter starting at 3.
            this.tickTimer = new Timer();
            this.tickTimer.schedule(new TickTask(intRef, this, exercise), 0, 1500);
        } else if (!this.endingPlayed) {
            VoiceCoachListener voiceCoachListener3 = this.listener;
            if (voiceCoachListener3 != null) {
                voiceCoachListener3.onExerciseEnded();
            }
            this.announcing = true;
            VoiceCoachListener voiceCoachListener4 = this.listener;
            if (voiceCoachListener4 != null) {
                voiceCoachListener4.onExerciseStarted();
            }
            TextToSpeech textToSpeech5 = this.tts;
            if (textToSpeech5 != null) {
                // The progress listener is set before speak so that the "ending_session" utterance
                // is tracked.
                textToSpeech5.setOnUtteranceProgressListener(new EndingUtteranceListener(this));
            }
            TextToSpeech textToSpeech6 = this.tts;
            if (textToSpeech6 != null) {
                textToSpeech6.speak(this.context.getString(R.string.ending_session_note), 1, null, "ending_session");
            }
            this.endingPlayed = true;
        }
    }

    /**
     * The first call announces exercises[currentIndex] and sets resumed. Later calls announce the
     * exercise before currentIndex, clamped to 0; for example, currentIndex 3 gives exercises[2].
     * The list must not be empty.
     */
    public void resumeExercise() {
        VoiceCoachListener voiceCoachListener = this.listener;
        if (voiceCoachListener != null) {
            voiceCoachListener.onPaused();
        }
        if (this.resumed) {
            List<Exercise> list = this.exercises;
            int i = this.currentIndex;
            if (i == 0) {
                i = 0;
            } else {
                i--;
            }
            Exercise exercise = list.get(i);
            VoiceCoachListener voiceCoachListener2 = this.listener;
            if (voiceCoachListener2 != null) {
                voiceCoachListener2.onExerciseStarted();
            }
            this.announcing = true;
            if (!ArraysKt.contains(this.languages, Locale.getDefault().getLanguage())) {
                TextToSpeech textToSpeech = this.tts;
                if (textToSpeech != null) {
                    StringBuilder builder = new StringBuilder("Continuing exercise ");
                    builder.append(exercise.name);
                    builder.append(" in ");
                    textToSpeech.speak(builder.toString(), 1, null, "continue_exercise");
                }
            } else {
                TextToSpeech textToSpeech2 = this.tts;
                if (textToSpeech2 != null) {
                    textToSpeech2.speak(this.context.getString(R.string.continue_exercise), 1, null, "continue_exercise");
                }
            }
            Ref.IntRef intRef = new Ref.IntRef();
            intRef.element = 3;
            this.tickTimer = new Timer();
            this.tickTimer.schedule(new ResumeTickTask(intRef, this), 0, 1500);
        } else {
            this.resumed = true;
            announceExercise(this.exercises.get(this.currentIndex));
        }
        // This is set on both paths.
        this.started = true;
    }

    /**
     * Does nothing while announcing is true. Otherwise it reports the pause, stops speech and
     * cancels the tick timer.
     */
    public void stopSpeech() {
        if (!this.announcing) {
            VoiceCoachListener voiceCoachListener = this.listener;
            if (voiceCoachListener != null) {
                voiceCoachListener.onPaused();
            }
            this.started = false;
            TextToSpeech textToSpeech = this.tts;
            if (textToSpeech != null) {
                textToSpeech.stop();
            }
            this.tickTimer.cancel();
        }
    }

    @Override // android.speech.tts.TextToSpeech.OnInitListener
    public void onInit(int i) {
        this.tickPlayer = MediaPlayer.create(this.context, R.raw.tick);
        Locale.getDefault().getLanguage();
        if (ArraysKt.contains(this.languages, Locale.getDefault().getLanguage())) {
            TextToSpeech textToSpeech = this.tts;
            if (textToSpeech != null) {
                // indexOf is non-negative here because contains was checked just above.
                textToSpeech.setLanguage(this.voiceLocales[ArraysKt.indexOf(this.languages, Locale.getDefault().getLanguage())]);
            }
        } else {
            TextToSpeech textToSpeech2 = this.tts;
            if (textToSpeech2 != null) {
                // Languages not in the list fall back to Locale.UK.
                textToSpeech2.setLanguage(Locale.UK);
            }
        }
        TextToSpeech textToSpeech3 = this.tts;
        // Logs "null" when tts is not set.
        Log.d("voices", String.valueOf(textToSpeech3 != null ? textToSpeech3.getVoices() : null));
    }
}
