/*
 * Drives spoken coaching for a list of exercises through Android TextToSpeech and reports state
 * changes to a VoiceCoachListener. Nothing here assigns tts, and every speech call is skipped
 * while it is null. onInit loads the tick sound and picks the speech locale from the device
 * language. announceExercise speaks an intro for an exercise, or an ending note for null, and
 * starts a repeating tick task on tickTimer. resumeExercise and stopSpeech share the started,
 * announcing and tickTimer state to replay or halt that speech.
 */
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

public final class ExerciseVoiceCoach implements TextToSpeech.OnInitListener {
    /**
     * Set true whenever an announcement starts, and while it stays true stopSpeech does nothing.
     */
    public boolean announcing;
    public final Context context;
    /**
     * This class only reads this index, in resumeExercise.
     */
    public int currentIndex;
    public int elapsedTicks;
    public final int progressPeriodMs;
    public boolean endingPlayed;
    public final List<Exercise> exercises;
    /**
     * languages and voiceLocales are parallel arrays. onInit takes the index of the device
     * language in languages and picks the locale at that same index, so both arrays must keep the
     * same length and order.
     */
    public final String[] languages;
    public VoiceCoachListener listener;
    public final long progressDelayMs;
    public MediaPlayer tickPlayer;
    public Timer progressTimer;
    public int startIndex;
    public boolean started;
    /**
     * Replaced with a fresh Timer before each schedule, because a java.util.Timer rejects new
     * tasks once cancel has been called, as stopSpeech does.
     */
    public Timer tickTimer;
    public TextToSpeech tts;
    public final Locale[] voiceLocales;
    public boolean resumed;

    public interface VoiceCoachListener {
        void onCountdownFinished();

        void onExerciseEnded();

        void onExerciseStarted();

        void onPlayPauseToggled();

        void onProgressUpdate(Exercise current, Exercise next, float progress);

        void onSessionEnded();

        void onTick();
    }

    public ExerciseVoiceCoach(Context context, VoiceCoachListener listener, List<Exercise> exercises, int startIndex) {
        this.context = context;
        this.listener = listener;
        this.exercises = exercises;
        this.startIndex = startIndex;
        // Both timers are created up front, so stopSpeech can cancel tickTimer even before any
        // announcement.
        this.progressTimer = new Timer();
        this.tickTimer = new Timer();
        this.progressDelayMs = 5L;
        this.progressPeriodMs = 200;
        this.languages = new String[]{"fr", "de", "es", "it", "pt", "id", "tr", "th", "ru", "ja"};
        this.voiceLocales = new Locale[]{Locale.FRENCH, Locale.GERMAN, Locale.US, Locale.ITALIAN, Locale.US, Locale.US, Locale.US, Locale.US, Locale.UK, Locale.JAPANESE};
    }

    /**
     * Listener callbacks fire before speech is queued: onExerciseStarted then onExerciseEnded for
     * an exercise, and the reverse order on the ending path.
     */
    public void announceExercise(Exercise exercise) {
        if (exercise != null) {
            VoiceCoachListener voiceCoachListener = this.listener;
            if (voiceCoachListener != null) {
                voiceCoachListener.onExerciseStarted();
                voiceCoachListener.onExerciseEnded();
            }
            // Marks speech in progress, so a stopSpeech call during the intro is ignored.
            this.announcing = true;
            String lowerCase = exercise.name.toLowerCase();
            // The match is a substring search on the lowered name, so "Rest" or "Coffee break"
            // both get the break wording. "break" is tested before "rest".
            if (StringsKt.contains(lowerCase, "break", false)) {
                TextToSpeech textToSpeech = this.tts;
                if (textToSpeech != null) {
                    StringBuilder builder = new StringBuilder("Break for ");
                    builder.append(exercise.duration);
                    builder.append(" seconds starts in ");
                    // QUEUE_ADD appends this after any pending speech instead of cutting it off.
                    textToSpeech.speak(builder.toString(), TextToSpeech.QUEUE_ADD, null, "exercise_start");
                }
            } else {
                if (StringsKt.contains(lowerCase, "rest", false)) {
                    TextToSpeech textToSpeech = this.tts;
                    if (textToSpeech != null) {
                        StringBuilder builder = new StringBuilder("Break for ");
                        builder.append(exercise.duration);
                        builder.append(" seconds starts in ");
                        textToSpeech.speak(builder.toString(), TextToSpeech.QUEUE_ADD, null, "exercise_start");
                    }
                } else if (!ArraysKt.contains(this.languages, Locale.getDefault().getLanguage())) {
                    // Unsupported device language: announce in English
                    TextToSpeech textToSpeech = this.tts;
                    if (textToSpeech != null) {
                        StringBuilder builder = new StringBuilder("Starting exercise ");
                        builder.append(exercise.name);
                        builder.append(" in ");
                        textToSpeech.speak(builder.toString(), TextToSpeech.QUEUE_ADD, null, "exercise_start");
                    }
                } else {
                    TextToSpeech textToSpeech = this.tts;
                    if (textToSpeech != null) {
                        // For supported device languages the intro comes from a localized string
                        // resource and does not include the exercise name.
                        textToSpeech.speak(this.context.getString(R.string.starting_exercise), TextToSpeech.QUEUE_ADD, null, "exercise_start");
                    }
                }
            }
            // The counter starts at 3 and sits in an IntRef, so the repeating task works on one
            // shared mutable value across runs. The task runs at once and then every 1500 ms.
            Ref.IntRef intRef = new Ref.IntRef();
            intRef.element = 3;
            this.tickTimer = new Timer();
            this.tickTimer.schedule(new TickTask(intRef, this, exercise), 0, 1500);
        } else if (!this.endingPlayed) {
            VoiceCoachListener voiceCoachListener = this.listener;
            if (voiceCoachListener != null) {
                voiceCoachListener.onExerciseEnded();
            }
            this.announcing = true;
            if (voiceCoachListener != null) {
                voiceCoachListener.onExerciseStarted();
            }
            TextToSpeech textToSpeech = this.tts;
            if (textToSpeech != null) {
                // The listener is installed before speak, so it is in place when the utterance
                // tagged "ending_session" reports progress.
                textToSpeech.setOnUtteranceProgressListener(new EndingUtteranceListener(this));
                textToSpeech.speak(this.context.getString(R.string.ending_session_note), TextToSpeech.QUEUE_ADD, null, "ending_session");
            }
            this.endingPlayed = true;
        }
    }

    /**
     * onPlayPauseToggled is notified on every call, before either path is chosen.
     */
    public void resumeExercise() {
        VoiceCoachListener voiceCoachListener = this.listener;
        if (voiceCoachListener != null) {
            voiceCoachListener.onPlayPauseToggled();
        }
        // The first call only sets resumed and announces the exercise at currentIndex. Later calls
        // replay the previous exercise with "continue" wording.
        if (this.resumed) {
            List<Exercise> list = this.exercises;
            int i = this.currentIndex;
            // Steps back one index, clamped at zero: currentIndex 3 replays exercises.get(2),
            // while 0 stays at 0.
            if (i == 0) {
                i = 0;
            } else {
                i--;
            }
            Exercise exercise = list.get(i);
            if (voiceCoachListener != null) {
                voiceCoachListener.onExerciseStarted();
            }
            this.announcing = true;
            if (!ArraysKt.contains(this.languages, Locale.getDefault().getLanguage())) {
                TextToSpeech textToSpeech = this.tts;
                if (textToSpeech != null) {
                    StringBuilder builder = new StringBuilder("Continuing exercise ");
                    builder.append(exercise.name);
                    builder.append(" in ");
                    textToSpeech.speak(builder.toString(), TextToSpeech.QUEUE_ADD, null, "continue_exercise");
                }
            } else {
                TextToSpeech textToSpeech = this.tts;
                if (textToSpeech != null) {
                    textToSpeech.speak(this.context.getString(R.string.continue_exercise), TextToSpeech.QUEUE_ADD, null, "continue_exercise");
                }
            }
            Ref.IntRef intRef = new Ref.IntRef();
            intRef.element = 3;
            this.tickTimer = new Timer();
            // Uses ResumeTickTask rather than TickTask, with the same starting count of 3 and the
            // same 1500 ms period.
            this.tickTimer.schedule(new ResumeTickTask(intRef, this), 0, 1500);
        } else {
            this.resumed = true;
            announceExercise(this.exercises.get(this.currentIndex));
        }
        // started is set on both paths, after the announcement has been queued.
        this.started = true;
    }

    public void stopSpeech() {
        // Stopping is refused while announcing is true. In that case the listener is not notified
        // and started keeps its value.
        if (!this.announcing) {
            VoiceCoachListener voiceCoachListener = this.listener;
            if (voiceCoachListener != null) {
                voiceCoachListener.onPlayPauseToggled();
            }
            this.started = false;
            TextToSpeech textToSpeech = this.tts;
            if (textToSpeech != null) {
                textToSpeech.stop();
            }
            // Cancelling leaves tickTimer unusable, which is why the announce methods build a new
            // Timer before scheduling.
            this.tickTimer.cancel();
        }
    }

    /**
     * The status argument is not checked, so the tick sound is loaded and the language set
     * regardless. For example, device language "de" is at index 1 in languages and selects
     * Locale.GERMAN, while "en" is absent and falls back to Locale.UK.
     */
    @Override // android.speech.tts.TextToSpeech.OnInitListener
    public void onInit(int status) {
        this.tickPlayer = MediaPlayer.create(this.context, R.raw.tick);
        if (ArraysKt.contains(this.languages, Locale.getDefault().getLanguage())) {
            TextToSpeech textToSpeech = this.tts;
            if (textToSpeech != null) {
                textToSpeech.setLanguage(this.voiceLocales[ArraysKt.indexOf(this.languages, Locale.getDefault().getLanguage())]);
            }
        } else {
            TextToSpeech textToSpeech = this.tts;
            if (textToSpeech != null) {
                textToSpeech.setLanguage(Locale.UK);
            }
        }
        TextToSpeech textToSpeech = this.tts;
        // Logs the engine's available voices, or the text "null" when tts is unset.
        Log.d("voices", String.valueOf(textToSpeech != null ? textToSpeech.getVoices() : null));
    }
}
