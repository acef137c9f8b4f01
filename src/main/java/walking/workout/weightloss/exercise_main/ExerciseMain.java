/*
 * Runs a workout session on screen. The exercise list arrives as a serialized string extra, and
 * the activity shows one exercise at a time with its video or the pack image. Timed exercises get
 * a seconds timer, repetition exercises get a count, and TextToSpeech speaks the name and a
 * countdown. A java.util.Timer ticks every second, posts its work to the UI thread, and on each
 * step writes the position, elapsed seconds, elapsed minutes and tick count into the "prefs.xml"
 * preferences. Those stored keys let the session move out to a floating card service in onPause
 * and come back through onCreate or onResume without losing its place; while the timer runs a
 * foreground service is kept started, and finishing the last exercise shows a finished screen with
 * an image share.
 */
package walking.workout.weightloss.exercise_main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import homeworkout.homeworkouts.day30.R;

import exerciselist.ExerciseListFragment;
import exerciselist.ExitClickListener;
import app.model.Exercise;
import model.OverlayPermissionListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import walking.workout.weightloss.ForegroundService;
import walking.workout.weightloss.card_overlay_activity.FloatingWidgetShowService;

/**
 * Progress lives in two places: the fields drive the screen, while the stored keys
 * "currentExercisePosition", "timeCount", "currentSecUp" and "currentMinUp" let a later timer
 * start, the floating card and a recreated activity pick up the same point.
 */
public class ExerciseMain extends AppCompatActivity {


    // False when the page was opened from the floating card
    public boolean pageActive = true;

    // Timer is running
    public boolean timerRunning = false;


    // Is the exercise timer running as a service
    public boolean serviceRunning = false;

    // Shared preferences
    public SharedPreferences prefs;

    // Intent of the FloatingWidget service
    public Intent serviceIntent;

    // Loop count passed in by the intent
    public int loopCount = 0;
    // counter for countdown timer
    public int elapsedMinutes = 0;
    /**
     * elapsedMinutes and elapsedSeconds are the count-up clock. startTimer loads them from
     * "currentMinUp" and "currentSecUp", so a restart continues from the stored time instead of
     * from zero.
     */
    public int elapsedSeconds = 0;
    /**
     * totalMinutes and remainingSeconds split the exercise length in startTimer. For example, 90 s
     * gives 1 and 30, and 45 s gives 0 and 45; they only choose and fill the count-up text format.
     */
    public int totalMinutes = 0;
    public int remainingSeconds = 0;
    /**
     * Both texts are rebuilt on every tick. countUpText is also stored under "countUpTimer" even
     * when the count-down is the one on screen.
     */
    public String countUpText = "";
    public String countDownText = "";
    /**
     * Starts at 1 and is mirrored in "timeCount" after every tick, so tickCount - 1 is the number
     * of seconds already counted for the current exercise.
     */
    public int tickCount = 1;

    // Text views and layouts
    public TextView currentExerciseTextView;
    public ImageView playPauseBackground;
    public RelativeLayout playPauseLayout;
    public TextView timeTextView;
    public LinearLayout nextExerciseLayout;
    /**
     * The player view and youtubeImage are shown one at a time: the player when the current
     * exercise has a usable video id, the pack image otherwise and on the finished screen.
     */
    public YouTubePlayerView youtubePlayerView;
    public ImageView youtubeImage;
    public LinearLayout bottomButtons;
    /**
     * On the finished screen this row replaces bottomButtons, which showFinishedState hides.
     */
    public LinearLayout bottomFinished;
    public TextView nowTextView;

    // A list of all exercises in the workout/pack
    public List<Exercise> exercises = null;
    // Name of the current exercise
    public String exerciseName = "";
    // Duration of the current exercise
    public long exerciseDuration = 0L;
    // The position of the current exercise, so we know which one's next
    public int currentPosition = 0;
    // The image URL of the current workout/pack
    public String imageUrl = "";

    // Timer for showing duration
    public Timer timer;


    // Next button image, text view and play_pause image
    public ImageView nextImage;
    /**
     * Holds the Next label while exercises remain after the current one, and the Finish label once
     * the current position is the last index.
     */
    public TextView nextButtonText;
    public ImageView playPauseImage;

    // The YouTube player instance for playing the video
    public YouTubePlayer youTubePlayer = null;

    // TTS
    public TextToSpeech textToSpeech;


    /**
     * Does the setup in a fixed order: views, exercise list, TTS, the overlay permission prompt
     * and the pack image. It then either restores progress from the stored keys after a return
     * from the card, or writes a fresh start. Last, it registers the player listener, which reads
     * currentPosition, and posts the delayed start.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise_main);
        // Every read and write of progress in this class goes through this one private preferences
        // file, so the stored keys are shared with anything else that opens "prefs.xml".
        prefs = getSharedPreferences("prefs.xml", Context.MODE_PRIVATE);
        // The finished flag is cleared each time the activity is created, so a new activity starts
        // unfinished until ShareVictory sets it again.
        prefs.edit().putBoolean("victory", false).apply();

        currentExerciseTextView = findViewById(R.id.currentExerciseTextView);
        playPauseBackground = findViewById(R.id.play_pause_backGround);
        playPauseLayout = findViewById(R.id.play_pause_layout);
        timeTextView = findViewById(R.id.exercise_time_textView);
        nextExerciseLayout = findViewById(R.id.nextExerciseLayout);
        youtubePlayerView = findViewById(R.id.youtube_player_view);
        youtubeImage = findViewById(R.id.youtubeImageView);
        bottomButtons = findViewById(R.id.bottom_buttons);
        bottomFinished = findViewById(R.id.bottom_finished);
        nowTextView = findViewById(R.id.nowTextView);

        //Setup Youtube player view
        getLifecycle().addObserver(youtubePlayerView);

        nextImage = findViewById(R.id.nextImageView);
        nextButtonText = findViewById(R.id.nextButtonTextView);
        playPauseImage = findViewById(R.id.playPauseImageView);

        // Pull all the information from the intent extras
        loopCount = getIntent().getIntExtra("loop", 0);
        imageUrl = getIntent().getStringExtra("imageUrl");
        // The list must hold at least one exercise, because index 0 is read on the next line
        // without a guard and outside any try.
        exercises = Exercise.parseList(getIntent().getStringExtra("exercises"));

        // The exercise name at index 0 is shown first
        currentExerciseTextView.setText(exercises.get(0).name);

        timer = new Timer();

        //set up tts for speaking what exercise
        textToSpeech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {

            // The voice language is picked by index. When the device language code appears in
            // languageCodes, the Locale at the same index in locales is used; for example, "de" is
            // at index 1 and gives Locale.GERMAN. Any other language falls back to Locale.UK, and
            // a failure is only printed.
            public void onInit(int status) {

                try {
                    if (Arrays.asList(languageCodes).contains(Locale.getDefault().getLanguage())) {
                        textToSpeech.setLanguage((locales[Arrays.asList(languageCodes).indexOf(Locale.getDefault().getLanguage())]));
                    } else {
                        textToSpeech.setLanguage(Locale.UK);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // "overlayPermission" counts how many times this check has run. On the creations where the
        // stored count is 0, 1 and 2 it is raised and the prompt may appear; from the fourth
        // creation on, the whole block is skipped, so the prompt shows at most three times.
        if (prefs.getInt("overlayPermission", 0) < 3) {
            try {
                int askingCount = prefs.getInt("overlayPermission", 0);
                prefs.edit().putInt("overlayPermission", askingCount + 1).apply();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The dialog is shown only while drawing over other apps is still not allowed. It
            // cannot be cancelled, so only its OK button closes it, and that button hands the
            // activity to OverlayPermissionListener.
            if (!Settings.canDrawOverlays(this)) {

                try {

                    AlertDialog overlay = new AlertDialog.Builder(ExerciseMain.this).create();
                    overlay.setTitle(getResources().getString(R.string.overlay_permission_request));
                    overlay.setMessage(getResources().getString(R.string.overay_permission_message));
                    overlay.setCancelable(false);
                    overlay.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.ok), new OverlayPermissionListener(ExerciseMain.this));
                    overlay.show();

                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        }




        // Load the image using Glide, with a placeholder shown until the image is loaded
        try {
            // A null or empty URL skips both the load and the write, so the stored "imageUrl"
            // keeps whatever value it held before.
            if (imageUrl != null) {
                if (!imageUrl.equals("")) {
                    prefs.edit().putString("imageUrl", imageUrl).apply();
                    Glide.with(this)
                            .load(imageUrl)
                            .placeholder(R.drawable.pack_image_placeholder)
                            .into(youtubeImage);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // This extra marks a return from the floating card. In that case the progress written
        // earlier is restored from the preferences instead of being reset.
        boolean overlayPage = getIntent().getBooleanExtra("fromOverlayPage", false);

        if (overlayPage) {

            try {

                // This stops the delayed start at the end of onCreate from calling
                // showCurrentExercise again, because this branch already sets up the restored
                // exercise.
                pageActive = false;
                prefs.edit().putBoolean("fromOverlayPage", false).apply();

                if (prefs.getBoolean("victory", false)) {

                    showFinishedState();

                } else if (prefs.getBoolean("cardIsShown", false)) {

                    // The flag is cleared here because onResume runs after onCreate and would
                    // otherwise stop the card service and restore a second time.
                    prefs.edit().putBoolean("cardIsShown", false).apply();


                    // Restore current exercise position tracking number
                    currentPosition = prefs.getInt("currentExercisePosition", 0);

                    // A stored position past the last index only turns the button into Finish. The
                    // name, timer and video are left as they were.
                    if (currentPosition > (exercises.size() - 1)) {

                        nextButtonText.setText(R.string.finish);

                    } else {

                        exerciseName = exercises.get(currentPosition).name;
                        currentExerciseTextView.setText(exerciseName);


                        // Check if exercise is a timed workout
                        if (prefs.getBoolean("isPlayingService", false)) {

                            // "isPlayingService" holds what timerRunning was when onPause handed
                            // over to the card. When it is true, the timer restarts at once from
                            // the stored elapsed time and tick count.
                            playPauseLayout.setVisibility(View.VISIBLE);
                            playPauseImage.setImageResource(R.drawable.ic_pause_black);
                            timerRunning = true;
                            startTimer();

                        } else {
                            // When the timer was not running, a positive duration shows a paused
                            // timed exercise; zero or a negative duration shows it as a repetition
                            // count.
                            if (exercises.get(currentPosition).duration > 0) {
                                showTimedExercise();
                            } else {
                                showRepetitions();
                            }
                        }


                        // "null" is also checked as text because the card string is built by
                        // concatenating the fields, and concatenation turns a null videoId into
                        // the four letters "null".
                        if ((exercises.get(currentPosition).videoId == null) || (exercises.get(currentPosition).videoId.equals("null"))) {


                            Log.d("exercisevideo", "second");
                            youtubeImage.setVisibility(View.VISIBLE);
                            youtubePlayerView.setVisibility(View.GONE);

                            if (youTubePlayer != null) {
                                youTubePlayer.play();
                            }

                        } else {


                            Log.d("exercisevideo", "first");
                            youtubePlayerView.setVisibility(View.VISIBLE);
                            youtubeImage.setVisibility(View.GONE);

                            if (youTubePlayer != null) {
                                youTubePlayer.loadVideo(" N_s9em1xTqU", 0);
                                youTubePlayer.play();
                            }
                        }

                    }

                }

            } catch (Exception e) {
                // Any failure while restoring writes the same stored values as a fresh start below
                // and returns to the first exercise.
                prefs.edit().putBoolean("cardIsShown", false).apply();
                prefs.edit().putInt("currentExercisePosition", 0).apply();
                prefs.edit().putBoolean("changeTime", true).apply();
                prefs.edit().putBoolean("bottomSheetChange", false).apply();
                prefs.edit().putInt("currentSecUp", 0).apply();
                prefs.edit().putInt("currentMinUp", 0).apply();
                prefs.edit().putInt("timeCount", 1).apply();
                currentPosition = 0;
                e.printStackTrace();
            }

        } else {


            // Start with the first exercise
            prefs.edit().putBoolean("cardIsShown", false).apply();
            // A fresh start stores position 0, elapsed time 0:00 and timeCount 1. It also stores
            // changeTime as true, which makes each timer tick show the count-up text instead of
            // the count-down.
            prefs.edit().putInt("currentExercisePosition", 0).apply();
            prefs.edit().putBoolean("changeTime", true).apply();
            prefs.edit().putBoolean("bottomSheetChange", false).apply();
            prefs.edit().putInt("currentSecUp", 0).apply();
            prefs.edit().putInt("currentMinUp", 0).apply();
            prefs.edit().putInt("timeCount", 1).apply();
            currentPosition = 0;

            // Show the video player when the first exercise has a video
            if (!(exercises.get(0).videoId == null || exercises.get(currentPosition).videoId.equals("null"))) {
                youtubePlayerView.setVisibility(View.VISIBLE);
                youtubeImage.setVisibility(View.GONE);
            }


        }


        try {

            // We set the button depending on the current position in exercises.
            if (currentPosition >= (exercises.size() - 1)) {

                nextButtonText.setText(R.string.finish);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            // If the restored position is past the end of the list, get throws and the catch
            // leaves the name shown earlier on screen.
            exerciseName = exercises.get(currentPosition).name;
            exerciseDuration = exercises.get(currentPosition).duration;
            currentExerciseTextView.setText(exerciseName);

        } catch (Exception e) {
            e.printStackTrace();
        }




        try {

            // onReady keeps the player so that advanceToNextExercise can load later videos. It
            // loads the current exercise's video only when that exercise has one; otherwise it
            // just stores the player. onStateChange reloads the same video whenever it ends, so
            // the clip repeats for as long as the exercise lasts.
            youtubePlayerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {


                @Override
                public void onReady(YouTubePlayer player) {

                    youTubePlayer = player;

                    try {

                        if ((exercises.get(currentPosition).videoId == null) || (exercises.get(currentPosition).videoId.equals("null"))) {

                        } else {

                            player.loadVideo(exercises.get(currentPosition).videoId, 0);
                            youTubePlayer.play();
                            // After a return from the card, pageActive is false and the view
                            // choice already made in onCreate's restore branch stays as it is.
                            if (pageActive) {

                                youtubePlayerView.setVisibility(View.VISIBLE);
                                youtubeImage.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStateChange(YouTubePlayer player, PlayerConstants.PlayerState state) {

                    try {

                        // The state is matched by its enum name. Loading the same id again from
                        // second 0 restarts the clip.
                        if (state.toString().equals("ENDED")) {

                            if ((exercises.get(currentPosition).videoId == null) || (exercises.get(currentPosition).videoId.equals("null"))) {

                            } else {
                                player.loadVideo(exercises.get(currentPosition).videoId, 0);
                            }
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {


            // While "isPlaying" is true, onPause hands the session to the floating card.
            // showFinishedState, resetProgress and ShareVictory set it back to false.
            prefs.edit().putBoolean("isPlaying", true).apply();


            // A Handler built without a Looper uses the current thread's looper, which is the main
            // one in onCreate. The exercise therefore starts one second after creation, and only
            // when the page was not opened from the card.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (pageActive) {

                        showCurrentExercise();
                    }


                }
            }, 1000);


        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * A positive duration is a number of seconds: the name is spoken and the timer starts at once.
     * Zero or a negative duration is a repetition count and is shown as its absolute value, so -12
     * shows "12 times". Only Resources.NotFoundException is caught here, so an index error reaches
     * the caller.
     */
    public void showCurrentExercise() {


        try {

            // check null error
            if (exercises.get(currentPosition) != null) {

                Log.d("efhisdhfah ", exercises.get(currentPosition).name + ", " + exercises.get(currentPosition).videoId);

                // The duration field is a long and is narrowed to int for display.
                int exercisTime = (int) (exercises.get(currentPosition).duration);

                // Check if exercise is a timed workout or reps
                if (exercises.get(currentPosition).duration > 0) {

                    playPauseLayout.setVisibility(View.VISIBLE);

                    // Display play / pause button

                    String seconds = exercisTime + "";
                    String secondsLabel = getResources().getString(R.string.seconds_short_hand, seconds);

                    timeTextView.setVisibility(View.VISIBLE);
                    timeTextView.setText(secondsLabel);

                    // The spoken name comes from the stored position, not from currentPosition.
                    // The two agree because advanceToNextExercise writes the stored position
                    // before it calls this method. QUEUE_ADD queues the name after any speech that
                    // is still playing.
                    String description = exercises.get(prefs.getInt("currentExercisePosition", 0)).name;

                    textToSpeech.speak(description, TextToSpeech.QUEUE_ADD, null, "exercise_start");

                    // Start the exercise counter
                    startTimer();

                    // Set play / pause button image to be pause sign
                    timerRunning = true;
                    playPauseImage.setImageResource(R.drawable.ic_pause_black);

                } else {
                    // INVISIBLE hides the play and pause control but keeps its space in the
                    // layout, unlike GONE.
                    playPauseLayout.setVisibility(View.INVISIBLE);

                    // Show exercise duration in number of reps instead of seconds
                    if (exercisTime < 0) {
                        exercisTime = -1 * exercisTime;
                    }
                    String duration = exercisTime + " times";


                    timeTextView.setVisibility(View.VISIBLE);
                    timeTextView.setText(duration);

                }
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

    }


    /**
     * Reloads the duration from the list and the elapsed counters and tick count from the stored
     * keys. A start after a pause or after the card therefore continues from the stored point:
     * paused at 0:12 with timeCount 13, it resumes at 0:12. Every call also starts the foreground
     * service, and then schedules a fixed-rate task that fires at once and then every 1000 ms.
     */
    public void startTimer() {

        try {

            exerciseDuration = exercises.get(currentPosition).duration;
            tickCount = prefs.getInt("timeCount", 1);
            // Integer division and remainder split the seconds: 150 s gives 2 minutes and 30
            // seconds.
            totalMinutes = (int) exerciseDuration / 60;
            remainingSeconds = (int) exerciseDuration % 60;
            elapsedMinutes = prefs.getInt("currentMinUp", 0);
            elapsedSeconds = prefs.getInt("currentSecUp", 0);

            // A timer still in the field, such as the unused one from onCreate, is cancelled before
            // it is replaced, so its thread does not linger.
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            // The service starts and serviceRunning becomes true before the first tick, so each
            // later path that stops timing can stop the service through that flag.
            startWorkoutService();
            timer.scheduleAtFixedRate(new TimerTask() {

                @Override
                public void run() {

                    // TimerTask runs on the Timer's own background thread, so the view updates and
                    // the preference writes are posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        public void run() {

                            // Whole-minute lengths use "m:ss / N min". For example, 120 s at 65 s
                            // elapsed shows "1:05 / 2 min".
                            if (remainingSeconds == 0) {

                                if (elapsedSeconds < 10) {

                                    countUpText = elapsedMinutes + ":0" + elapsedSeconds + " / " + totalMinutes + " min";


                                } else {

                                    countUpText = elapsedMinutes + ":" + elapsedSeconds + " / " + totalMinutes + " min";

                                }


                            } else if (totalMinutes == 0) {

                                // Lengths under a minute use "ss / N s". For example, 45 s at 7 s
                                // elapsed shows "07 / 45 s".
                                if (elapsedSeconds < 10) {

                                    countUpText = "0" + elapsedSeconds + " / " + remainingSeconds + " s";


                                } else {

                                    countUpText = elapsedSeconds + " / " + remainingSeconds + " s";

                                }


                            } else {

                                // Mixed lengths use "m:ss / Nm Ss". For example, 90 s at 65 s
                                // elapsed shows "1:05 / 1m 30s".
                                if (elapsedSeconds < 10) {

                                    countUpText = elapsedMinutes + ":0" + elapsedSeconds + " / " + totalMinutes + "m " + remainingSeconds + "s";


                                } else {

                                    countUpText = elapsedMinutes + ":" + elapsedSeconds + " / " + totalMinutes + "m " + remainingSeconds + "s";

                                }
                            }

                            // The count-down shows the seconds left of the exercise. Example:
                            // with 90 s and 0:15 elapsed, this gives "1:15 min". The ":0" padding
                            // applies only when the seconds part is below 10.
                            int secondsLeft = (int) exerciseDuration - elapsedMinutes * 60 - elapsedSeconds;
                            if ((secondsLeft % 60) < 10) {

                                countDownText = (secondsLeft / 60) + ":0" + (secondsLeft % 60) + " min";

                            } else {

                                countDownText = (secondsLeft / 60) + ":" + (secondsLeft % 60) + " min";
                            }


                            // The count-up text is stored on every tick, whichever text is on
                            // screen.
                            prefs.edit().putString("countUpTimer", countUpText).apply();

                            // "changeTime" chooses which of the two texts is shown. A fresh start
                            // stores it as true, which selects the count-up text.
                            if (prefs.getBoolean("changeTime", false)) {

                                timeTextView.setText(countUpText);

                            } else {

                                timeTextView.setText(countDownText);
                            }


                            // The counter moves on after the text is built, so the first tick
                            // shows 0:00 elapsed and the value stored here is the time for the
                            // next tick.
                            elapsedSeconds++;

                            // Seconds roll over into minutes at 60, so elapsedSeconds always stays
                            // within 0..59, and so does the stored value.
                            if (elapsedSeconds >= 60) {
                                elapsedSeconds = 0;
                                elapsedMinutes++;
                                // Minutes are written only when the seconds roll over, while
                                // seconds are written on every tick. Together they always hold the
                                // latest elapsed time.
                                prefs.edit().putInt("currentMinUp", elapsedMinutes).apply();
                            }
                            prefs.edit().putInt("currentSecUp", elapsedSeconds).apply();

                            // The two thresholds differ: "half time" needs more than 20 s, while
                            // the end countdown below also runs for exactly 20 s.
                            if (exerciseDuration > 20) {

                                // tickCount starts at 1, so tickCount - 1 is the number of ticks
                                // already counted. "half time" is spoken once, on the tick where
                                // that count equals half the duration. The division is on whole
                                // numbers: 30 s gives tick 16, and 25 s gives tick 13.
                                if (tickCount - 1 == exerciseDuration / 2) {

                                    textToSpeech.speak("half time", TextToSpeech.QUEUE_ADD, null, "half_time");
                                }
                            }
                            if (exerciseDuration >= 20) {

                                // This narrows the speech to the last five seconds. For 20 s,
                                // "Next exercise in" falls on tickCount 16, and "3", "2" and "1"
                                // fall on 17, 18 and 19.
                                if (tickCount - 1 >= exerciseDuration - 5) {


                                    // Example for 30 s: "Next exercise in" is spoken when
                                    // tickCount is 26. After it come "3", "2" and "1" at 27, 28
                                    // and 29. Nothing is spoken at 30, because the value is 0
                                    // there.
                                    if (tickCount - 1 == exerciseDuration - 5) {

                                        textToSpeech.speak("Next exercise in", TextToSpeech.QUEUE_ADD, null, "workout_end_next");

                                    } else if ((tickCount - 1 > exerciseDuration - 5) && ((exerciseDuration - tickCount) > 0)) {


                                        String timerText = "" + (exerciseDuration - tickCount);

                                        textToSpeech.speak(timerText, TextToSpeech.QUEUE_ADD, null, "workout_end");
                                    }
                                }
                            }


                            // This reads the stored "timeCount" rather than tickCount. Both hold
                            // the same value, because apply() updates the in-memory prefs at once.
                            // The exercise ends on the tick after the count passes the duration.
                            // For 30 s that is when timeCount is 31.
                            if (prefs.getInt("timeCount", 1) > exerciseDuration) {

                                // Cancelling from inside its own task lets the current run finish
                                // and stops all later runs. Setting the field to null tells later
                                // pause and play paths that no timer is left to cancel.
                                if (timer != null) {
                                    timer.cancel();
                                    timer = null;
                                }


                                // The ended exercise is left in the paused state, with the play
                                // sign showing.
                                playPauseLayout.setVisibility(View.INVISIBLE);
                                timerRunning = false;
                                playPauseImage.setImageResource(R.drawable.ic_play_arrow);

                                if (serviceRunning) {
                                    stopWorkoutService();
                                }


                                // The decision uses the stored position. With exercises left it
                                // moves on; on the last index it shows the finished screen; past
                                // the end it only hides the Next controls.
                                if (prefs.getInt("currentExercisePosition", 0) < (exercises.size() - 1)) {

                                    advanceToNextExercise();

                                } else if (prefs.getInt("currentExercisePosition", 0) == (exercises.size() - 1)) {

                                    showFinishedState();

                                } else if (prefs.getInt("currentExercisePosition", 0) > (exercises.size() - 1)) {

                                    nextImage.setVisibility(View.INVISIBLE);
                                    nextExerciseLayout.setVisibility(View.INVISIBLE);
                                }
                                // The ended exercise counts no further, so the next one keeps the
                                // count that advanceToNextExercise reset.
                                return;
                            }
                            // The count is stored after each tick that did not end the exercise,
                            // so startTimer can resume from it after a pause or the card.
                            tickCount++;
                            prefs.edit().putInt("timeCount", tickCount).apply();
                        }
                    });
                }
            }, 0, 1000);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops timing and zeroes the stored counters, then moves the stored position on by one and
     * picks the video or the image. Next it sets the Next or Finish label and calls
     * showCurrentExercise, which starts the timer for a timed exercise. Both callers, startTimer
     * and NextExercise, first check that a next exercise exists.
     */
    public void advanceToNextExercise() {

        try {

            if (timer != null) {
                timer.cancel();
            }

            if (serviceRunning) {
                stopWorkoutService();
            }

            timerRunning = false;
            playPauseImage.setImageResource(R.drawable.ic_play_arrow);
            prefs.edit().putInt("currentSecUp", 0).apply();
            prefs.edit().putInt("currentMinUp", 0).apply();
            // The count is reset before it is read back, so tickCount starts again at 1 for the
            // next exercise.
            prefs.edit().putInt("timeCount", 1).apply();
            tickCount = prefs.getInt("timeCount", 1);

            // Load the next exercise
            currentPosition = prefs.getInt("currentExercisePosition", 0);

            currentPosition += 1;
            prefs.edit().putInt("currentExercisePosition", currentPosition).apply();

            // Here an empty id also counts as having no video.
            if ((exercises.get(currentPosition).videoId == null) || (exercises.get(currentPosition).videoId.equals("null")) || (exercises.get(currentPosition).videoId.equals(""))) {


                Log.d("exercisevideo", "second");
                youtubeImage.setVisibility(View.VISIBLE);
                youtubePlayerView.setVisibility(View.GONE);

                if (youTubePlayer != null) {
                    youTubePlayer.play();
                }

            } else {


                Log.d("exercisevideo", "first");
                youtubePlayerView.setVisibility(View.VISIBLE);
                youtubeImage.setVisibility(View.GONE);

                if (youTubePlayer != null) {
                    // Before onReady has stored a player nothing is loaded here; onReady later
                    // loads the video of the position set above.
                    youTubePlayer.loadVideo(exercises.get(currentPosition).videoId, 0);
                    youTubePlayer.play();
                }
            }

            // For example, with 5 exercises, position 4 turns the button into Finish, and
            // positions 0 to 3 show Next with its arrow and layout.
            if (currentPosition >= (exercises.size() - 1)) {
                nextButtonText.setText(R.string.finish);
            } else {

                // Show the Next button and layout
                nextButtonText.setText(R.string.next);
                nextImage.setVisibility(View.VISIBLE);
                nextExerciseLayout.setVisibility(View.VISIBLE);
                nextExerciseLayout.setEnabled(true);
            }

            exerciseName = exercises.get(currentPosition).name;
            exerciseDuration = exercises.get(currentPosition).duration;

            currentExerciseTextView.setText(exerciseName);

            // Nulling the field means startTimer, reached through showCurrentExercise, finds
            // nothing left to cancel and builds a new Timer.
            if (timer != null) {
                timer.cancel();
                timer = null;
            }

            showCurrentExercise();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the absolute repetition count with the localized "times" word and hides the play and
     * pause control, since there is nothing to time.
     */
    public void showRepetitions() {


        try {

            int repNumber = (int) exercises.get(currentPosition).duration;

            playPauseLayout.setVisibility(View.INVISIBLE);

            // Show exercise duration in number of reps instead of seconds
            if (repNumber < 0) {
                repNumber = -1 * repNumber;
            }
            String duration = repNumber + " " + getResources().getString(R.string.times);

            timeTextView.setVisibility(View.VISIBLE);
            timeTextView.setText(duration);

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }


    }


    /**
     * Shows the length of a timed exercise in the paused state. The timer starts on its own only
     * when the name contains the break_key string, so a break runs by itself while other timed
     * exercises wait for PlayOrPause.
     */
    public void showTimedExercise() {

        try {

            int seconds = (int) exercises.get(currentPosition).duration;

            playPauseLayout.setVisibility(View.VISIBLE);

            timerRunning = false;
            playPauseImage.setImageResource(R.drawable.ic_play_arrow);

            // Display play / pause button

            String second = seconds + "";
            String secondsLabel = getResources().getString(R.string.seconds_short_hand, second);

            timeTextView.setVisibility(View.VISIBLE);
            timeTextView.setText(secondsLabel);

            String description = exercises.get(currentPosition).name;

            if (description.contains(getResources().getString(R.string.break_key))) {
                // Start the exercise counter
                startTimer();


                // Set play / pause button image to be pause sign
                timerRunning = true;
                playPauseImage.setImageResource(R.drawable.ic_pause_black);
            }

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }


    }

    // Saves the pack image to the cache and shares it
    public void shareVictoryImage() {

        try {


            // The load is asynchronous. The file is written and the share starts only in
            // onBitmapLoaded, after this method has returned.
            Picasso.get()
                    .load(imageUrl)
                    .noPlaceholder()
                    .into(new Target() {

                        @Override
                        public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {

                            // The PNG goes into a folder in the app's external cache, and the same
                            // file name is overwritten on each share.
                            File file = new File(getExternalCacheDir(), "thirty_days/");
                            file.mkdirs();
                            File mediaFile = new File(file, "Workout_30_day.png");
                            FileOutputStream outStream = null;
                            try {
                                outStream = new FileOutputStream(mediaFile);
                                // PNG is lossless, so the quality value 90 has no effect on the
                                // output.
                                bitmap.compress(Bitmap.CompressFormat.PNG, 90, outStream);
                                outStream.flush();
                                outStream.close();

                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            // FileProvider.getUriForFile needs a provider with the authority
                            // getPackageName() + ".provider" whose paths cover this cache folder;
                            // otherwise it throws IllegalArgumentException.
                            Uri imageUri = FileProvider.getUriForFile(ExerciseMain.this, getPackageName() + ".provider", mediaFile);

                            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                            intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.exercise_finish) + "\n" + "Take a look at \"Workout app - Workouts to lose weight\"" + "\n" + "https://play.google.com/store/apps/details?id=" + getPackageName());

                            // The read grant lets the app picked in the chooser open the content
                            // URI.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.setType("image/*");
                            intent.putExtra(Intent.EXTRA_STREAM, imageUri);

                            startActivity(Intent.createChooser(intent, "Share via"));
                        }

                        @Override
                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                            // When the image fails to load, the failure is only logged and no
                            // share is started.
                            Log.d("shareimage", "failed bitmap");
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                        }

                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When the card was shown, the card service is stopped and the stored position reloaded. The
     * screen is first set to paused, and the timer is restarted only if "isPlayingService" says it
     * was running. onCreate clears cardIsShown, so this branch runs only when this same activity
     * started the card and is now resumed.
     */
    @Override
    public void onResume() {

        try {


            if (prefs.getBoolean("cardIsShown", false)) {

                prefs.edit().putBoolean("cardIsShown", false).apply();
                // serviceIntent is not null here, because cardIsShown is set true only in
                // startFloatingWidget, right after that method creates the intent.
                stopService(serviceIntent);
                currentPosition = prefs.getInt("currentExercisePosition", 0);

                Log.d("playingthids", " resume : " + prefs.getBoolean("isPlayingService", false) + "," + exercises.get(currentPosition).name);

                if (currentPosition >= (exercises.size() - 1)) {


                    nextImage.setVisibility(View.INVISIBLE);
                    nextExerciseLayout.setVisibility(View.INVISIBLE);

                }

                // The paused appearance is set first; the "isPlayingService" check below switches
                // it back to running when needed.
                if (timerRunning) {

                    timerRunning = false;
                    playPauseImage.setImageResource(R.drawable.ic_play_arrow);
                }

                if (exercises.get(currentPosition).duration < 0) {

                    showRepetitions();
                }

                // Check if exercise is a timed workout
                if (prefs.getBoolean("isPlayingService", false)) {

                    playPauseLayout.setVisibility(View.VISIBLE);
                    playPauseImage.setImageResource(R.drawable.ic_pause_black);
                    timerRunning = true;
                    startTimer();
                }

                exerciseName = exercises.get(currentPosition).name;
                currentExerciseTextView.setText(exerciseName);


                prefs.edit().putBoolean("isPlaying", true).apply();
            }

            // ShareVictory sets "victory", so coming back from the share chooser shows the
            // finished screen again.
            if (prefs.getBoolean("victory", false)) {

                showFinishedState();

            }


        } catch (Exception e) {
            e.printStackTrace();
        }


        super.onResume();
    }

    /**
     * Turns the screen into the finished state. "isPlaying" is cleared so onPause no longer shows
     * the card, and the player is released, so this state is not meant to go back to video.
     */
    public void showFinishedState() {

        try {
            prefs.edit().putBoolean("isPlaying", false).apply();

            playPauseBackground.setVisibility(View.INVISIBLE);

            youtubePlayerView.setVisibility(View.GONE);
            youtubePlayerView.release();
            youtubeImage.setVisibility(View.VISIBLE);
            bottomButtons.setVisibility(View.INVISIBLE);
            bottomFinished.setVisibility(View.VISIBLE);
            nowTextView.setVisibility(View.INVISIBLE);
            currentExerciseTextView.setText(getResources().getString(R.string.congrats));
            timeTextView.setText(getResources().getString(R.string.finish_todays_workout));
            timeTextView.setEnabled(false);

            playPauseImage.setVisibility(View.INVISIBLE);

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

    }

    // Overrides the behavior of the back button
    @Override
    public void onBackPressed() {

        try {

            // The "fromwidget" extra is passed to ExitClickListener together with the activity,
            // and that listener handles the Yes button.
            final boolean fromwidget = getIntent().getBooleanExtra("fromwidget", false);

            // Ask the user to confirm leaving the current session
            AlertDialog workoutExitDialog = new AlertDialog.Builder(ExerciseMain.this).create();

            workoutExitDialog.setTitle(R.string.sure_you_want_to_exit_current_session);
            // The dialog cannot be cancelled, so only Yes or No closes it; No only dismisses it
            // and the session goes on.
            workoutExitDialog.setCancelable(false);
            workoutExitDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.yes), new ExitClickListener(ExerciseMain.this, fromwidget));
            workoutExitDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.no), (dialog, which) -> dialog.dismiss());
            workoutExitDialog.show();
        } catch (Resources.NotFoundException d) {
            d.printStackTrace();
        }

    }


    /**
     * resetProgress zeroes the stored progress so the next session starts from the first exercise,
     * and only then are the speech engine and the player released.
     */
    @Override
    public void onDestroy() {

        try {

            resetProgress();
            textToSpeech.shutdown();
            youtubePlayerView.release();


        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();

    }


    // Add the floating card onto the screen, save elapsed time  if in timer mode and
    //  stops the timer
    @Override
    public void onPause() {

        // Acts only while a session is in progress. The elapsed time needs no extra saving here,
        // because every tick of startTimer has already stored it.
        try {

            if (prefs.getBoolean("isPlaying", false)) {

                // The timer is cancelled without being set to null; startTimer cancels it again
                // before it replaces it.
                if (timer != null) {
                    timer.cancel();
                }

                if (serviceRunning) {
                    stopWorkoutService();
                }


                // This records whether the timer was running, so onResume and the card return
                // restart it with the stored elapsed time only then.
                prefs.edit().putBoolean("isPlayingService", timerRunning).apply();


                // Set the play / pause button to be play sign
                playPauseImage.setImageResource(R.drawable.ic_play_arrow);

                Log.d("nexttts", " position : " + currentPosition);
                // Show the floating card with the current exercise
                startFloatingWidget();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }


    // Initialize floating layout and start the Service
    public final void startFloatingWidget() {

        try {

            serviceIntent = new Intent(this, FloatingWidgetShowService.class);
            String exerciseList = "";

            // Each exercise becomes five fields joined by ";%;", and each entry ends with "|^|".
            // For example, name "Squat", duration 30 and no video give "Squat;%;30;%;null;%;"
            // followed by info, ";%;", extra and "|^|".
            for (Exercise workout : exercises) {

                String exerciseStr = workout.name + ";%;" + workout.duration + ";%;" + workout.videoId + ";%;" + workout.info + ";%;" + workout.extra;

                exerciseList = exerciseList + exerciseStr + "|^|";

            }

            serviceIntent.putExtra("exercises", exerciseList);
            serviceIntent.putExtra("loop", loopCount);
            serviceIntent.putExtra("imageUrl", imageUrl);
            // The card receives the stored position as it stands when it is started.
            serviceIntent.putExtra("currentExercisePosition", prefs.getInt("currentExercisePosition", 0));

            // Without overlay permission the card is not started and cardIsShown stays false, so
            // onResume has nothing to restore, but onPause has still cancelled the timer.
            if (Settings.canDrawOverlays(this)) {

                prefs.edit().putBoolean("cardIsShown", true).apply();
                startService(serviceIntent);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Reset the stored time tracking values and stop the timer and service
    public void resetProgress() {

        try {

            // Only the progress keys and "isPlaying" are reset here; "cardIsShown", "victory" and
            // "isPlayingService" keep their values.
            prefs.edit().putInt("currentExercisePosition", 0).apply();

            prefs.edit().putInt("currentSecUp", 0).apply();
            prefs.edit().putInt("currentMinUp", 0).apply();
            prefs.edit().putInt("timeCount", 1).apply();

            prefs.edit().putBoolean("isPlaying", false).apply();

            if (timer != null) {
                timer.cancel();
            }

            if (serviceRunning) {
                stopWorkoutService();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    // Start / Stop the ForegroundService, which shows a notification when the timer is running
    // even if the app isn't open

    // Start the timed workout service
    public void startWorkoutService() {

        try {
            // The flag is set before the start call, so a later stop call pairs with it.
            serviceRunning = true;

            Intent i = new Intent(this, ForegroundService.class);
            // The name sent to the service comes from the stored position.
            i.putExtra("walkingName", exercises.get(prefs.getInt("currentExercisePosition", 0)).name);
            // ContextCompat.startForegroundService calls startForegroundService on Android 8.0 and
            // later, and startService on older versions.
            ContextCompat.startForegroundService(this, i);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    // Stop the service
    public void stopWorkoutService() {

        try {
            serviceRunning = false;

            Intent i = new Intent(this, ForegroundService.class);
            stopService(i);

        } catch (Exception e) {
            e.printStackTrace();

        }


    }

    /**
     * Opens the same exit confirmation as the back button.
     */
    public void ExitExercise(View view) {

        onBackPressed();

    }


    /**
     * Skips the rest of the current exercise. On the last index or past it, this shows the
     * finished screen instead of moving on, which keeps advanceToNextExercise within the list.
     */
    public void NextExercise(View view) {

        try {

            if (timerRunning) {

                if (timer != null) {
                    timer.cancel();
                }
            }

            if (serviceRunning) {
                stopWorkoutService();
            }

            // Check if we are at the last exercise to show finished
            if (currentPosition >= (exercises.size() - 1)) {

                showFinishedState();

            } else {

                advanceToNextExercise();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Opens the device's default music app through a selector intent. A failure such as no
     * matching app is caught and printed.
     */
    public void OpenMusic(View view) {
        try {

            startActivity(Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_MUSIC));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles timing. A pause stores "isPlayingService" as false, so a later return from the card
     * stays paused; a start stores true and continues from the stored elapsed time through
     * startTimer.
     */
    public void PlayOrPause(View view) {
        try {

            if (timerRunning) {


                prefs.edit().putBoolean("isPlayingService", false).apply();
                timerRunning = false;
                playPauseImage.setImageResource(R.drawable.ic_play_arrow);

                if (serviceRunning) {
                    stopWorkoutService();
                }

                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }


            } else {

                prefs.edit().putBoolean("isPlayingService", true).apply();
                startTimer();

                timerRunning = true;
                playPauseImage.setImageResource(R.drawable.ic_pause_black);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void changeTimeType(View view) {
    }

    /**
     * Opens ExerciseListFragment as a dialog and passes this activity to its constructor.
     */
    public void ShowListButton(View v) {

        try {

            Intent i = new Intent(this, ExerciseListFragment.class);
            String exerciseList = "";

            for (Exercise workout : exercises) {

                String exerciseStr = workout.name + ";%;" + workout.duration + ";%;" + workout.videoId + ";%;" + workout.info + ";%;" + workout.extra;

                exerciseList = exerciseList + exerciseStr + "|^|";

            }
            i.putExtra("exercises", exerciseList);
            i.putExtra("loop", loopCount);


            ExerciseListFragment listFragment;
            listFragment = new ExerciseListFragment(this);

            listFragment.show(getSupportFragmentManager(), listFragment.getTag());

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Marks the workout as won and shares the victory image
    public void ShareVictory(View v) {

        // "victory" is stored before the share, so onResume shows the finished screen again after
        // the chooser closes.
        try {

            prefs.edit().putBoolean("isPlaying", false).apply();
            prefs.edit().putBoolean("victory", true).apply();

            //Request permission to write to external storage is needed to write the image, up to
            // Android 12; from Android 13 on it is never granted, and the share goes on without it
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {

                // Request code 12 is the value onRequestPermissionsResult checks for.
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 12);

            } else {

                shareVictoryImage();

            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    // Request 12 is the storage permission that ShareVictory asks for; once granted, the share goes on.
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // When the permission is denied, or the result is empty, nothing further happens and no
        // share is started.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 12 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            shareVictoryImage();
        }
    }


    /**
     * languageCodes and locales are parallel arrays of ten entries each; a code's index in the
     * first picks the Locale at the same index in the second.
     */
    public String[] languageCodes = {"fr", "de", "es", "it", "pt", "id", "tr", "th", "ru", "ja"};

    public Locale[] locales = {Locale.FRENCH, Locale.GERMAN, Locale.US, Locale.ITALIAN, Locale.US, Locale.US, Locale.US,
            Locale.US, Locale.UK, Locale.JAPANESE};


}
