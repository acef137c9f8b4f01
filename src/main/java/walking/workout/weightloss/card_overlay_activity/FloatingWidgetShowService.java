/*
 * Shows a draggable workout card over other apps for a list of exercises passed in the start
 * intent, and times the current step with a one-second timer. onCreate inflates the card, adds it
 * to the window manager and wires its buttons. onStartCommand reads the exercises, position and
 * image and decides whether to start counting. startTimer ticks, writes progress into shared
 * preferences and hands off to playNextExercise, which advances the stored position and calls
 * updateExerciseState to set up the next step. Progress lives in both fields and the "prefs.xml"
 * preferences: the stored position, second and minute counts and "timeCount" carry it between
 * ticks, steps and the app's exercise screen.
 */
package walking.workout.weightloss.card_overlay_activity;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import homeworkout.homeworkouts.day30.R;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import listener.SharedPrefsChangeListener;

import app.model.Exercise;


import walking.workout.weightloss.MainActivity;
import walking.workout.weightloss.exercise_main.ExerciseMain;


/**
 * A started-only service; every step of card setup and timing runs inside its own try block, so a
 * failure is printed and the card keeps going.
 */
public class FloatingWidgetShowService extends Service {

    /**
     * Default used when reading "premiumCountLimitSet", so a count that was never stored starts at
     * zero.
     */
    public static final int INITIAL_VALUE = 0;
    /**
     * floatingView is the window root added to the window manager; collapsedLayout and
     * expandedLayout are toggled so that one is shown at a time: minimize shows the collapsed one,
     * a tap on it shows the expanded one.
     */
    public View floatingView,expandedLayout,collapsedLayout;
    /**
     * Set in onCreate and used by every drag to move the card through updateViewLayout with
     * layoutParams.
     */
    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    public ImageView playPauseImageView,closeButton,nextImageView,collapsedImageView,minimizeButton;
    public TextView exerciseTimeTextView, currentExerciseTextView;
    public RelativeLayout premiumLayout,workoutLayout;
    public TextView laterTextView,getPremiumTextView;
    public ImageView youtubeImageView;
    /**
     * Opened in onCreate; onStartCommand, the click handlers and the timer all read it, so they
     * depend on onCreate having run first.
     */
    public SharedPreferences prefs;

    /**
     * The elapsed pair counts up inside the current step and is reloaded from "currentMinUp" and
     * "currentSecUp" by startTimer. The total pair splits exerciseDuration, so 90 seconds gives 1
     * and 30.
     */
    public int elapsedMinutes = 0, elapsedSeconds = 0, totalMinutes = 0, totalSeconds = 0;
    /**
     * Both texts are rebuilt on every tick; the "changeTime" preference chooses which one is
     * shown.
     */
    public String countUpText = "",countDownText = "";
    /**
     * timeCount is the one-based tick number of the current step, mirrored in "timeCount".
     * tickCount counts ticks since the card was created and gates the premium prompt at five.
     */
    public int timeCount = 1,tickCount = 0;
    /**
     * Created by startTimer; pause, next, close, later and onDestroy cancel it. timerRunning tells
     * those paths whether a live timer is held.
     */
    public Timer timer;

    /**
     * Read from the "loop" extra in onStartCommand and written to the log there.
     */
    public int loopCount = 0;
    /**
     * Positive values are a timed step in seconds; zero or negative values are a repetition step
     * shown as a count.
     */
    public long exerciseDuration = 0;
    /**
     * Comes from the start intent, is loaded into both images, and is passed back in each intent
     * that opens ExerciseMain.
     */
    public String imageUrl = "";

    /**
     * Stays null until onStartCommand parses the "exercises" extra; the buttons and the timer read
     * it after that.
     */
    public List<Exercise> exercises = null;
    public String currentExerciseName = "";
    /**
     * Index into exercises. onStartCommand sets it from the intent, while playNextExercise and the
     * timer's end check read the stored "currentExercisePosition" instead.
     */
    public int currentExercisePosition = 0;

    /**
     * Cleared after the first prompt, so the premium message is spoken at most once per card.
     */
    public boolean showPremiumPrompt = true;
    /**
     * Set when the premium prompt is queued, so that "later" and onDestroy can stop that speech.
     */
    public boolean speechPending = false;
    public SharedPreferences.OnSharedPreferenceChangeListener prefsListener;

    /**
     * isPlaying follows the play/pause icon; timerRunning follows whether a Timer is held.
     */
    public boolean isPlaying = false;
    public boolean timerRunning = false;

    public TextToSpeech textToSpeech;
    /**
     * Parallel arrays: the language code at an index selects the locale at the same index, so both
     * must keep ten entries in the same order.
     */
    public String[] ttsLanguageCodes = {"fr", "de", "es", "it", "pt", "id", "tr", "th", "ru", "ja"};
    public Locale[] ttsLocales = { Locale.FRENCH, Locale.GERMAN, Locale.US, Locale.ITALIAN, Locale.US, Locale.US, Locale.US, Locale.US, Locale.UK, Locale.JAPANESE };

    public FloatingWidgetShowService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service runs only through start commands.
        return null;
    }

    /**
     * Card position at the start of a touch on the collapsed view, compared on release to tell a
     * tap from a drag.
     */
    public int savedParamX = 0, savedParamY = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        // Inflated with no parent because the view is attached straight to the window manager.
        floatingView = LayoutInflater.from(this).inflate(R.layout.layout_floating_widget, null);

        //Add the view to the window.
        try {
            // From Android O an overlay window must use TYPE_APPLICATION_OVERLAY, while older
            // versions use TYPE_TOAST. FLAG_NOT_FOCUSABLE keeps key focus with the app below while
            // touches on the card still reach it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                layoutParams = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT
                );
            } else {
                layoutParams = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_TOAST,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT
                );
            }

            // Window manager that hosts the floating view
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // If the block above failed and left windowManager null, the NullPointerException is
            // logged here and setup goes on without an attached card.
            windowManager.addView(floatingView, layoutParams);
        }catch (NullPointerException e) {
            Log.d("calendartime", "the error is : " + e.getMessage());
            e.printStackTrace();
        }

        try {
            prefs = getSharedPreferences("prefs.xml", Context.MODE_PRIVATE);

            //Expand overlay card, buttons, textview, images
            collapsedLayout = floatingView.findViewById(R.id.layoutCollapsed);
            expandedLayout = floatingView.findViewById(R.id.cardViewExpand);
            playPauseImageView = floatingView.findViewById(R.id.playPauseImageView);
            exerciseTimeTextView = floatingView.findViewById(R.id.exercise_time_textView);
            closeButton = floatingView.findViewById(R.id.closeButton);
            nextImageView = floatingView.findViewById(R.id.nextImageView);
            currentExerciseTextView = floatingView.findViewById(R.id.currentExerciseTextView);
            premiumLayout = floatingView.findViewById(R.id.premiumLayout);
            workoutLayout = floatingView.findViewById(R.id.workoutLayout);
            laterTextView = floatingView.findViewById(R.id.laterTextView);
            getPremiumTextView = floatingView.findViewById(R.id.getPremiumTestView);
            youtubeImageView = floatingView.findViewById(R.id.youtube_imageView);
            collapsedImageView = floatingView.findViewById(R.id.collapsed_iv);
            minimizeButton = floatingView.findViewById(R.id.minimizeButton);

            // Reset here so the five-tick premium threshold counts from this card's creation.
            tickCount = 0;
            try {
                prefsListener = new SharedPrefsChangeListener(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Registered for the service's lifetime, so preference writes made anywhere while the
            // card lives reach the listener.
            prefs.registerOnSharedPreferenceChangeListener(prefsListener);

            try {
                textToSpeech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
                    @Override
                    public void onInit(int status) {
                        try {
                            // TextToSpeech starts asynchronously, so the language is set only once
                            // onInit runs. A device language of "de" is found at index 1 and
                            // selects Locale.GERMAN; any language missing from the list, English
                            // included, falls back to Locale.UK.
                            if (Arrays.asList(ttsLanguageCodes).contains(Locale.getDefault().getLanguage())) {
                                // Locale is supported
                                textToSpeech.setLanguage(
                                        ttsLocales[Arrays.asList(ttsLanguageCodes).indexOf(Locale.getDefault().getLanguage())]
                                );
                            } else {
                                // Locale is not supported
                                textToSpeech.setLanguage(Locale.UK);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Premium or later listener
            getPremiumTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Opens MainActivity with a string "fromOverlayPage" extra, then stops the
                        // service, whose onDestroy removes the card.
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        intent.putExtra("fromOverlayPage", "fromOverlayPage");
                        // A service has no task of its own, so NEW_TASK is required to start an
                        // activity from it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        stopSelf();
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            laterTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Hands playback to the app: the card is marked as shown and playing, and
                        // speech and the timer are stopped before ExerciseMain opens.
                        prefs.edit().putBoolean("cardIsShown", true).apply();
                        prefs.edit().putBoolean("isPlayingService", true).apply();
                        if (speechPending) {
                            speechPending = false;
                            textToSpeech.stop();
                        }
                        if (timerRunning) {
                            timer.cancel();
                            timer = null;
                            timerRunning = false;
                        }
                        Intent intent = new Intent(getApplicationContext(), ExerciseMain.class);
                        // Each exercise's five fields are joined by ";%;" and each item ends with
                        // "|^|", so two items give "name;%;duration;%;videoId;%;info;%;extra|^|"
                        // twice. exercises must already be parsed, or the loop throws and the
                        // catch leaves the card open.
                        String exercisesString = "";
                        for (Exercise exercise : exercises) {
                            String exerciseItem = exercise.name + ";%;" + exercise.duration + ";%;" + exercise.videoId + ";%;" + exercise.info + ";%;" + exercise.extra;
                            exercisesString += exerciseItem + "|^|";
                        }
                        intent.putExtra("exercises", exercisesString);
                        intent.putExtra("fromwidget", true);
                        intent.putExtra("imageUrl", imageUrl);
                        intent.putExtra("fromOverlayPage", true);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The flag is written to preferences as well as passed as an extra.
                        prefs.edit().putBoolean("fromOverlayPage", true).apply();
                        startActivity(intent);

                        // Display opening app message
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(FloatingWidgetShowService.this,
                                        "Opening app", Toast.LENGTH_SHORT).show();
                            }

                        });

                        // Stopping triggers onDestroy, which also stops the speech engine and
                        // removes the card from the window.
                        stopSelf();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Open the app's exercise screen when the close button is clicked
                        if (timerRunning) {
                            timer.cancel();
                            timer = null;
                            timerRunning = false;
                        }
                        Intent intent = new Intent(getApplicationContext(), ExerciseMain.class);
                        String exercisesString = "";
                        for (Exercise exercise : exercises) {
                            String exerciseItem = exercise.name + ";%;" + exercise.duration + ";%;" + exercise.videoId + ";%;" + exercise.info + ";%;" + exercise.extra;
                            exercisesString += exerciseItem + "|^|";
                        }
                        intent.putExtra("exercises", exercisesString);
                        intent.putExtra("fromwidget", true);
                        intent.putExtra("imageUrl", imageUrl);
                        intent.putExtra("fromOverlayPage", true);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        prefs.edit().putBoolean("fromOverlayPage", true).apply();
                        startActivity(intent);
                        // Display opening app message
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(FloatingWidgetShowService.this,
                                        "Opening app", Toast.LENGTH_SHORT).show();
                            }

                        });

                        stopSelf();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

            playPauseImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Pausing cancels the timer but leaves "timeCount" and the stored minute
                        // and second counts alone. Resuming goes through startTimer, which reloads
                        // them, so counting continues from the paused second.
                        if (isPlaying) {
                            prefs.edit().putBoolean("isPlayingService", false).apply();
                            isPlaying = !isPlaying;
                            playPauseImageView.setImageResource(R.drawable.ic_play_overlay);

                            if (timerRunning) {
                                timer.cancel();
                                timer = null;
                                timerRunning = false;
                            }
                        } else {
                            playPauseImageView.setImageResource(R.drawable.ic_pause_overlay);
                            prefs.edit().putBoolean("isPlayingService", true).apply();
                            startTimer();
                            isPlaying = true;
                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            nextImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Advances whether or not the step is running; playNextExercise stops any
                    // running timer and leaves the new step paused unless it is a break.
                    playNextExercise();
                }
            });

            exerciseTimeTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

            // Show the saved count-up time after one second
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Shows the last count-up text saved by the timer, or "0:00/0 min" when none
                    // is stored.
                    exerciseTimeTextView.setText(prefs.getString("countUpTimer", "0:00/0 min"));
                }
            }, 1000);

            floatingView.findViewById(R.id.cardViewExpand).setOnTouchListener(new View.OnTouchListener() {
                private int initialX;
                private int initialY;
                private float initialTouchX;
                private float initialTouchY;

                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {

                    try {
                        // The window position and the raw screen touch are recorded on DOWN. Raw
                        // coordinates are used because the view itself moves during the drag.
                        // Returning true consumes DOWN so that MOVE and UP keep arriving.
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                //remember the initial position.
                                initialX = layoutParams.x;
                                initialY = layoutParams.y;
                                //get the touch location
                                initialTouchX = motionEvent.getRawX();
                                initialTouchY = motionEvent.getRawY();
                                return true;
                            case MotionEvent.ACTION_UP:
                                return true;
                            // The new position is the start position plus the finger's offset: a
                            // start x of 100 and a touch moving from 300 to 340 give x 140.
                            case MotionEvent.ACTION_MOVE:
                                //Calculate the X and Y coordinates of the view.
                                layoutParams.x = initialX + (int) (motionEvent.getRawX() - initialTouchX);
                                layoutParams.y = initialY + (int) (motionEvent.getRawY() - initialTouchY);

                                //Update the layout with new X & Y coordinates
                                windowManager.updateViewLayout(floatingView, layoutParams);
                                return true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return false;
                }
            });

            // Drags the collapsed bubble like the expanded card, and also saves the start position
            // in savedParamX and savedParamY for tap detection on UP.
            floatingView.findViewById(R.id.layoutCollapsed).setOnTouchListener(new View.OnTouchListener() {
                private int initialX;
                private int initialY;
                private float initialTouchX;
                private float initialTouchY;

                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {

                    try {
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                //remember the initial position.
                                initialX = savedParamX = layoutParams.x;
                                initialY = savedParamY = layoutParams.y;
                                //get the touch location
                                initialTouchX = motionEvent.getRawX();
                                initialTouchY = motionEvent.getRawY();
                                return true;
                            case MotionEvent.ACTION_UP:
                                try {
                                    int endX = layoutParams.x;
                                    int endY = layoutParams.y;
                                    int diffX = savedParamX - endX;
                                    int diffY = savedParamY - endY;
                                    // A release within 5 pixels of the start on both axes counts
                                    // as a tap. Moving from (100,200) to (103,198) gives diffs of
                                    // -3 and 2, so the card expands; ending at (110,200) is a
                                    // drag.
                                    if ((diffX < 0 ? diffX * -1 : diffX) <= 5 && (diffY < 0 ? diffY * -1 : diffY) <= 5) {
                                        // A drag of almost no distance counts as a tap: expand the card
                                        collapsedLayout.setVisibility(View.GONE);
                                        expandedLayout.setVisibility(View.VISIBLE);
                                    }
                                }catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return true;
                            case MotionEvent.ACTION_MOVE:
                                //Calculate the X and Y coordinates of the view.
                                layoutParams.x = initialX + (int) (motionEvent.getRawX() - initialTouchX);
                                layoutParams.y = initialY + (int) (motionEvent.getRawY() - initialTouchY);

                                //Update the layout with new X & Y coordinates
                                windowManager.updateViewLayout(floatingView, layoutParams);
                                return true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return false;
                }
            });

            minimizeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Shows the collapsed bubble again; tapping it reverses this through the touch
                    // listener above.
                    collapsedLayout.setVisibility(View.VISIBLE);
                    expandedLayout.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // The intent extras drive the whole card: "loop", "imageUrl", "exercises" and
            // "currentExercisePosition", the last defaulting to 0.
            loopCount = intent.getIntExtra("loop", 0);
            Log.d("intentdatas", "loop : " + loopCount + " exercise : " + prefs.getBoolean("isPlaying", false));
            imageUrl = intent.getStringExtra("imageUrl");
            try {
                // If parsing or the lookup fails, the inner catch keeps exercises and the position
                // as they were, and setup continues with the image.
                exercises = Exercise.parseList(intent.getStringExtra("exercises"));
                currentExercisePosition = intent.getIntExtra("currentExercisePosition", 0);
                exerciseDuration = exercises.get(currentExercisePosition).duration;
                // The exercise name is set one second later, the same delay every text update in
                // this service uses.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        currentExerciseTextView.setText(exercises.get(currentExercisePosition).name);
                    }
                }, 1000);
                Log.d("intentdatas", exercises.get(currentExercisePosition).name);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Only a non-empty URL is loaded: the full image with a placeholder into the expanded
            // card, and a circle-cropped copy into the collapsed bubble.
            if (imageUrl != null && !imageUrl.equals("")) {
                try {
                    Glide.with(this)
                            .load(imageUrl)
                            .placeholder(R.drawable.pack_image_placeholder)
                            .into(youtubeImageView);
                    RequestBuilder<Drawable> collapsedRequest = Glide.with(this).load(imageUrl);
                    // The shared circle-crop options are built once and cached by Glide
                    collapsedRequest.apply(RequestOptions.circleCropTransform()).into(collapsedImageView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            // The next button is hidden on the last step: with 5 exercises, position 4 hides it.
            if (currentExercisePosition >= exercises.size() - 1) {
                nextImageView.setVisibility(View.INVISIBLE);
            } else {
                nextImageView.setVisibility(View.VISIBLE);
            }

            // "isPlaying" works as a one-shot signal: it is cleared here, so a later start command
            // with the flag unset skips the time setup and autostart below.
            if (prefs.getBoolean("isPlaying", false)) {
                prefs.edit().putBoolean("isPlaying", false).apply();
                playPauseImageView.setVisibility(View.VISIBLE);

                Log.d("itemwhich", "duration : " + exercises.get(currentExercisePosition).duration + "," + prefs.getBoolean("isPlayingService", false));

                    Resources res = getResources();

                    int duration = (int) exercises.get(currentExercisePosition).duration;
                    // A timed step shows its length in seconds. A break, whose name contains the
                    // break_key string, starts counting at once; any other step resumes only if
                    // "isPlayingService" was already true.
                    if (exercises.get(currentExercisePosition).duration > 0) {
                        try {
                            String text = "" + duration;
                            String countdowntimer = res.getString(R.string.seconds_short_hand, text);
                            exerciseTimeTextView.setVisibility(View.VISIBLE);
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    exerciseTimeTextView.setText(countdowntimer);
                                }
                            }, 1000);

                            if (exercises.get(currentExercisePosition).name.contains(getResources().getString(R.string.break_key))) {
                                startTimer();
                                isPlaying = true;
                                playPauseImageView.setImageResource(R.drawable.ic_pause_overlay);
                            } else {

                                if (prefs.getBoolean("isPlayingService", false)) {
                                    prefs.edit().putBoolean("isPlayingService", true).apply();
                                    startTimer();
                                    isPlaying = true;
                                    playPauseImageView.setImageResource(R.drawable.ic_pause_overlay);
                                }
                            }
                        } catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A repetition step has no timer, so play is hidden and the absolute value
                        // is shown: a duration of -12 shows "12 times".
                        Log.d("itemwhich", "here ");
                        // Repetition-based exercises show a count instead of a time
                        playPauseImageView.setVisibility(View.INVISIBLE);
                        String text = ((duration < 0) ? duration * -1 : duration) + " times";

                        exerciseTimeTextView.setVisibility(View.VISIBLE);
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                exerciseTimeTextView.setText(text);
                            }
                        }, 1000);
                    }
            }


            // Returns the base class result when setup finishes, or 0 if anything above throws
            // outside the inner catches.
            return super.onStartCommand(intent, flags, startId);
        }catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Pending speech and the timer are stopped before the view is removed, so no later
            // tick or utterance runs against the removed card; the speech engine is shut down last.
            if (speechPending) {
                speechPending = false;
                textToSpeech.stop();
            }
            if (timer != null) {
                Log.d("carddestroy", "timer not null");
                timer.cancel();
                timer = null;
            }
            // "cardIsShown" is written on every destroy, whatever closed the card.
            prefs.edit().putBoolean("cardIsShown", true).apply();
            textToSpeech.shutdown();
        }catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
        // Remove the floating view if it was created

        try {
            // The card is removed only if it was inflated; a removal failure is logged and does
            // not stop the destroy.
            if (floatingView != null) windowManager.removeView(floatingView);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Loads the tick number and the elapsed minutes and seconds from preferences, so a paused step
     * resumes where it stopped. It splits the duration (150 seconds gives 2 and 30) and schedules
     * ticks every second starting at once. Each tick is posted to the main looper because
     * TimerTask runs on the timer's own thread while views are touched on the main one.
     * exerciseDuration and exercises must be set first. Each call creates a new Timer and stores
     * it in timer.
     */
    public void startTimer() {
        try {
            timeCount = prefs.getInt("timeCount", 1);
            totalMinutes = (int) exerciseDuration /60;
            totalSeconds = (int) exerciseDuration % 60;
            elapsedMinutes = prefs.getInt("currentMinUp", 0);
            elapsedSeconds = prefs.getInt("currentSecUp", 0);
            // Create a timer to update the exercise time textview
            timer = new Timer();
            timerRunning = true;
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            Log.d("exercisevaltimeser", "time : " + elapsedMinutes  + ":" + elapsedSeconds + " / " + totalMinutes + " min , count : " + prefs.getInt("timeCount", 1) + "duration : " + exerciseDuration);

                            try {
                                // A whole-minute step reads "1:05 / 2 min"; a step of 150 seconds
                                // reads "1:05 / 2m 30s". Seconds below ten get a leading zero.
                                if (totalSeconds == 0) {
                                    if (elapsedSeconds < 10) {
                                        countUpText = elapsedMinutes + ":0" + elapsedSeconds + " / " + totalMinutes + " min";
                                    } else {
                                        countUpText = elapsedMinutes + ":" + elapsedSeconds + " / " + totalMinutes + " min";
                                    }
                                } else {
                                    if (elapsedSeconds < 10) {
                                        countUpText = elapsedMinutes + ":0" + elapsedSeconds + " / " + totalMinutes + "m " + totalSeconds + "s";
                                    } else {
                                        countUpText = elapsedMinutes + ":" + elapsedSeconds + " / " + totalMinutes + "m " + totalSeconds + "s";
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                // The count-down shows the seconds left of the step. For example,
                                // with 2 total minutes at 0:55 elapsed, 65 seconds are left, and
                                // the 5 is padded: "1:05 min".
                                int secondsLeft = (int) exerciseDuration - elapsedMinutes * 60 - elapsedSeconds;
                                if ((secondsLeft % 60) < 10) {
                                    countDownText = (secondsLeft / 60) + ":0" + (secondsLeft % 60) + " min";
                                } else {
                                    countDownText = (secondsLeft / 60) + ":" + (secondsLeft % 60) + " min";
                                }

                                // Saved so that onCreate can show the last count-up text when the
                                // card is next created.
                                prefs.edit().putString("countUpTimer", countUpText).apply();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                // Show the count-up or count-down text after one second
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // "changeTime" set to true shows the count-up text; when
                                        // it is unset or false, the count-down is shown.
                                        exerciseTimeTextView.setText( (prefs.getBoolean("changeTime", false)) ? countUpText : countDownText );
                                    }
                                }, 1000);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // The texts above were built before this increment, so the first tick
                            // of a fresh step shows 0:00.
                            elapsedSeconds++;
                            tickCount++;

                            // From the fifth tick since the card was created, and only when none
                            // of the three purchase flags is set.
                            if (tickCount >= 5 && !prefs.getBoolean("purchased", false) &&
                                    !prefs.getBoolean("monthlySubscribed", false) &&
                                    !prefs.getBoolean("sixMonthSubscribed", false)) {
                                if (showPremiumPrompt) {
                                    // Speak using text-to-speech that premium offers background play
                                    if (prefs.getInt("premiumCountLimitSet", INITIAL_VALUE) >= 5) {
                                        prefs.edit().putInt("premiumCountLimit", 7).apply();
                                    } else {
                                        prefs.edit().putInt("premiumCountLimit", 20).apply();
                                        prefs.edit().putInt("premiumCountLimitSet", prefs.getInt("premiumCountLimitSet", INITIAL_VALUE) + 1).apply();
                                    }

                                    showPremiumPrompt = false;

                                    // QUEUE_ADD places the prompt behind any exercise name still
                                    // being spoken, under the utterance id "workout_paused".
                                    textToSpeech.speak(getResources().getString(R.string.wish_workouts_kept_playing_when_you_closed_the_app) + " " + getResources().getString(R.string.get_background_play_with_premium), TextToSpeech.QUEUE_ADD, null, "workout_paused");
                                    speechPending = true;
                                }

                                // Toggle the stored card visibility flag
                                boolean changeVisibility = prefs.getBoolean("changeVisibility", true);
                                // Flipped on every qualifying tick, so the stored flag alternates
                                // each second once the threshold is passed.
                                prefs.edit().putBoolean("changeVisibility", !changeVisibility).apply();

                            }

                            // The second count is stored after the rollover. From 59, the count
                            // goes to 60, is reset to 0 while the minute goes up by one, and 0 is
                            // saved.
                            if (elapsedSeconds >= 60) {
                                elapsedSeconds = 0;
                                elapsedMinutes++;
                                // The minute is stored only at rollover, while the second count
                                // below is stored on every tick.
                                prefs.edit().putInt("currentMinUp", elapsedMinutes).apply();
                            }
                            prefs.edit().putInt("currentSecUp", elapsedSeconds).apply();

                            // The stored tick number starts at 1 and the step ends when it reaches
                            // the duration, so a 30-second step ends on its thirtieth tick, after
                            // its last count-up text showed 0:29.
                            if (prefs.getInt("timeCount", 1) >= exerciseDuration) {
                                if (timer != null) {
                                    // Stops further ticks; calling cancel again later, as
                                    // playNextExercise may, has no further effect on a
                                    // java.util.Timer.
                                    timer.cancel();
                                }
                                // The branches compare the stored position, not the field, with
                                // the last index.
                                if (prefs.getInt("currentExercisePosition", 0) < exercises.size() - 1) {
                                    playNextExercise();
                                } else if (prefs.getInt("currentExercisePosition", 0) == exercises.size() - 1) {

                                    // Last exercise finished: open the app's exercise screen
                                    timerRunning = false;
                                    // "victory" is stored before the app's exercise screen opens
                                    // with the full list, and then the card stops itself.
                                    prefs.edit().putBoolean("victory", true).apply();
                                    Intent intent = new Intent(getApplicationContext(), ExerciseMain.class);
                                    String exercisesString = "";
                                    for (Exercise exercise : exercises) {
                                        String exerciseItem = exercise.name + ";%;" + exercise.duration + ";%;" + exercise.videoId + ";%;" + exercise.info + ";%;" + exercise.extra;
                                        exercisesString += exerciseItem + "|^|";
                                    }
                                    intent.putExtra("exercises", exercisesString);
                                    intent.putExtra("fromwidget", true);
                                    intent.putExtra("fromOverlayPage", true);
                                    intent.putExtra("imageUrl", imageUrl);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    prefs.edit().putBoolean("fromOverlayPage", true).apply();
                                    startActivity(intent);
                                    stopSelf();
                                } else if (prefs.getInt("currentExercisePosition", 0) > exercises.size() - 1) {
                                    // A stored position past the last index only hides the next
                                    // button.
                                    nextImageView.setVisibility(View.INVISIBLE);
                                }
                                // The ended step counts no further, so the next one keeps the
                                // count that playNextExercise reset.
                                return;
                            }
                            // The tick number is stored on every tick, so the end check and a
                            // later startTimer both read the current value.
                            timeCount++;

                            prefs.edit().putInt("timeCount", timeCount).apply();
                        }
                    });
                }


            }, 0, 1000);

        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the stored second, minute and tick counts to a fresh step. It then increments the
     * stored position rather than the field: a stored 2 becomes 3, and the field takes that 3. It
     * updates the name, duration and next button, shows the reset count-up, stops a running timer,
     * and lets updateExerciseState decide whether the new step starts.
     */
    public void playNextExercise() {
        try {
            prefs.edit().putInt("currentSecUp", 0).apply();
            prefs.edit().putInt("currentMinUp", 0).apply();
            prefs.edit().putInt("timeCount", 1).apply();
            // The field takes the 1 just written, so a later tick starts from the same value as
            // the preference.
            timeCount = prefs.getInt("timeCount", 1);

            currentExercisePosition = prefs.getInt("currentExercisePosition", 0);
            prefs.edit().putInt("currentExercisePosition", ++currentExercisePosition).apply();
            Log.d("exercisevideo", exercises.get(currentExercisePosition).videoId + " abc " + currentExercisePosition);
            Log.d("bottomsheetdata", "name is : " + exercises.get(currentExercisePosition).name + " , position : " + currentExercisePosition);
            try {
                if (currentExercisePosition >= exercises.size() - 1) {
                    nextImageView.setVisibility(View.INVISIBLE);
                } else {
                    nextImageView.setVisibility(View.VISIBLE);
                }

                currentExerciseName = exercises.get(currentExercisePosition).name;
                exerciseDuration = exercises.get(currentExercisePosition).duration;

                // Show the new exercise name after one second
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        currentExerciseTextView.setText(currentExerciseName);
                    }
                }, 1000);
                totalMinutes = (int) exerciseDuration / 60;
                totalSeconds = (int) exerciseDuration % 60;
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Built from the stored counts just reset to zero, so a 120-second step shows "0:0 / 2
            // min" and a 90-second step "0:0 / 1m 30s".
            if (totalSeconds == 0) {
                countUpText = prefs.getInt("currentMinUp", 0) + ":" + prefs.getInt("currentSecUp", 0) + " / " + totalMinutes + " min";
            } else {
                countUpText = prefs.getInt("currentMinUp", 0) + ":" + prefs.getInt("currentSecUp", 0) + " / " + totalMinutes + "m " + totalSeconds + "s";
            }
            // Show the reset count-up time after one second
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    exerciseTimeTextView.setText(countUpText);
                }
            }, 1000);

            // A paused step holds no timer, so the timer is cancelled only when the step was
            // playing.
            if (isPlaying) {
                isPlaying = false;
                if (timerRunning) {
                    timer.cancel();
                    timer = null;
                    timerRunning = false;
                }
            }

            updateExerciseState();
        }catch (Exception e) {
            Log.d("bottomsheetdata", "error is : " + e.getMessage() + " , position : " + currentExercisePosition);
            e.printStackTrace();
        }
    }


    /**
     * Sets up the display for the step at the field position. A timed non-break step speaks its
     * name and waits paused with the play icon. A break starts counting at once. A repetition step
     * hides play and shows its count. Each branch first stores "isPlayingService" as false, and
     * only the break branch sets it back to true.
     */
    public void updateExerciseState() {
        Resources res = getResources();
        try {
            // A null entry leaves the display unchanged.
            if (exercises.get(currentExercisePosition) == null) {
                return;
            }

            int duration = (int) exercises.get(currentExercisePosition).duration;
            if (exercises.get(currentExercisePosition).duration > 0) {
                String text = "" + duration;
                String countdowntimer = res.getString(R.string.seconds_short_hand, text);
                exerciseTimeTextView.setVisibility(View.VISIBLE);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exerciseTimeTextView.setText(countdowntimer);
                    }
                }, 1000);

                // Indicate pause state of exercise
                prefs.edit().putBoolean("isPlayingService", false).apply();
                try {
                    if (!exercises.get(currentExercisePosition).name.contains(getResources().getString(R.string.break_key))) {
                        // Looks up the name through the stored position, which playNextExercise
                        // has just made equal to the field.
                        String exerciseName = exercises.get(prefs.getInt("currentExercisePosition", 0)).name;
                        // QUEUE_ADD lets the name follow any speech already queued, such as the
                        // premium prompt.
                        textToSpeech.speak(exerciseName, TextToSpeech.QUEUE_ADD, null, "exercise_start");
                        playPauseImageView.setVisibility(View.VISIBLE);
                        prefs.edit().putBoolean("isPlayingService", false).apply();
                        isPlaying = false;
                        playPauseImageView.setImageResource(R.drawable.ic_play_overlay);
                    } else {
                        // Breaks start counting right away
                        playPauseImageView.setVisibility(View.VISIBLE);
                        prefs.edit().putBoolean("isPlayingService", true).apply();
                        // startTimer reloads the counts that playNextExercise reset, so the break
                        // counts from 0:00 and tick 1.
                        startTimer();
                        isPlaying = true;
                        playPauseImageView.setImageResource(R.drawable.ic_pause_overlay);
                    }
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                try {

                    // A repetition step has no timer to start, so the play button is hidden and
                    // the step is advanced only by the next button.
                    playPauseImageView.setVisibility(View.INVISIBLE);

                    Log.d("playingthids", " here : " + prefs.getBoolean("isPlayingService", false));
                    // Indicate pause state of exercise
                    prefs.edit().putBoolean("isPlayingService", false).apply();

                    // Repetition-based exercises show a count instead of a time
                    String text = ((duration < 0) ? duration * -1 : duration) + " times";

                    // A duration of 0 shows "0 times", and -15 shows "15 times".
                    exerciseTimeTextView.setVisibility(View.VISIBLE);
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            exerciseTimeTextView.setText(text);
                        }
                    }, 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }
}
