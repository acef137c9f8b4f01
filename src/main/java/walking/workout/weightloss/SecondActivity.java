/*
 * Sets up the home screen. It opens the prefs.xml preferences, requests the promo feed as JSON
 * with the reply going to SplashResponseHandler, and shows the premium dialog at once when
 * launched with fromOverlayPage.
 */
package walking.workout.weightloss;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.koushikdutta.ion.Ion;

import app.model.PremiumDialog;
import homeworkout.homeworkouts.day30.R;

/**
 * The home screen. It loads the promo feed into SplashResponseHandler, and, opened from the
 * floating card's "Get premium" (extra "fromOverlayPage"), shows the premium offer.
 */
public class SecondActivity extends AppCompatActivity {
    public SharedPreferences preferences;
    public String splashUnlimited;
    public Dialog splashDialog;

    /**
     * The promo entry that SplashResponseHandler picks, and whether its dialog is to be shown.
     */
    public static class SplashInfo {
        public final SecondActivity activity;
        public String message;
        public String imageUrl;
        public String buttonText;
        public String type;
        public String url;
        public String fragment;
        public boolean showSplash = false;

        public SplashInfo(SecondActivity activity) {
            this.activity = activity;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second);
        preferences = getSharedPreferences("prefs.xml", Context.MODE_PRIVATE);
        // The request runs asynchronously: onCreate carries on, so the premium dialog below can
        // appear before the reply arrives.
        Ion.with(this).load(getString(R.string.promo_feed_url)).asJsonObject()
                .setCallback(new SplashResponseHandler(new SplashInfo(this)));
        // Only the presence of the extra matters, not its value.
        if (getIntent().hasExtra("fromOverlayPage")) {
            new PremiumDialog(this, this, getResources().getDisplayMetrics().widthPixels).show();
        }
    }
}
