/*
 * Handles the finished splash request. From the JSON response it picks one promotional splash,
 * copies its message, image, button text, type and target into the shared SplashInfo, and saves
 * the showAds flag to preferences. It uses the first entry in the "splashes" array that has a
 * message and either is not yet in the "messageSplash" preference or is marked unlimited. If the
 * array can't be read, it uses the single "splash" object instead. When showSplash ends up true,
 * it builds the dialog, loads the image with Picasso, and passes this handler to the close and
 * click listeners.
 */
package walking.workout.weightloss;

import android.app.Dialog;
import android.graphics.Typeface;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.squareup.picasso.Picasso;

import homeworkout.homeworkouts.day30.R;

import org.json.JSONObject;

public class SplashResponseHandler implements FutureCallback<JsonObject> {
    /**
     * Shared with the activity: this handler writes the chosen splash into it, and the listeners
     * created below receive this handler, so they can reach the same state through this field.
     */
    public final SecondActivity.SplashInfo splashState;

    public SplashResponseHandler(SecondActivity.SplashInfo splashInfo) {
        this.splashState = splashInfo;
    }

    @Override
    public void onCompleted(Exception exc, JsonObject response) {
        // Each stage has its own try, so a missing or malformed field skips that stage instead of
        // ending the callback. The outer catch covers a null response, where both the array lookup
        // and the fallback throw.
        try {
            Log.e("splash_url", "result : " + response);
            JsonObject splash;
            try {
                // If "splashes" is absent, get returns null and size() throws; if it is not an
                // array, the cast throws. Either way control drops to the catch below, which uses
                // the single "splash" object.
                JsonElement splashesNode = response.get("splashes");
                JsonArray splashes = (JsonArray) splashesNode;
                int i = 0;
                // The loop ends with splash null when every entry is skipped, for example two
                // entries whose messages are both in the history and neither is unlimited.
                while (true) {
                    if (i >= splashes.size()) {
                        splash = null;
                        break;
                    }
                    String message;
                    try {
                        message = splashes.get(i).getAsJsonObject().get("message").getAsString();
                    } catch (Exception e) {
                        e.printStackTrace();
                        message = null;
                    }
                    // A missing or non-string "unlimited" leaves this null, which counts as not
                    // unlimited.
                    String unlimited = null;
                    try {
                        unlimited = splashes.get(i).getAsJsonObject().get("unlimited").getAsString();
                    } catch (Exception e) {
                    }
                    // Skip splashes without a message, and those already shown unless they are
                    // marked as unlimited
                    if (message == null || (this.splashState.activity.preferences.getString("messageSplash", "empty").contains(message)
                            && (unlimited == null || !unlimited.equals("true")))) {
                        i++;
                        continue;
                    }
                    splash = splashes.get(i).getAsJsonObject();
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                splash = response.getAsJsonObject("splash");
            }
            if (splash != null) {
                // Fields are read in this order and the first missing one throws, so later fields
                // and the showAds flag stay unset for this response.
                try {
                    this.splashState.message = splash.get("message").getAsString();
                    this.splashState.imageUrl = splash.get("image").getAsString();
                    this.splashState.buttonText = splash.get("button").getAsString();
                    this.splashState.type = splash.get("type").getAsString();
                    try {
                        // The response is reparsed with org.json so that showAds defaults to false
                        // when the key is absent; the flag is saved only when a splash was found.
                        JSONObject json = new JSONObject(response.toString());
                        boolean showAds = json.has("showAds") ? json.getBoolean("showAds") : false;
                        this.splashState.activity.preferences.edit().putBoolean("showAds", showAds).apply();
                        Log.d("remoteCon", "3 showads: " + showAds);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                // A null type throws here and is caught. A promo type is rewritten to its bare
                // host form by dropping the scheme and the trailing slash.
                if (this.splashState.type.contains("http://promo.example/")) {
                    this.splashState.type = this.splashState.type.replace("http://promo.example/", "promo.example");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only a real type gets a target: the text "null" and an empty string count as no
            // type. The match ignores case, so "URL" and "InApp" also qualify.
            if (this.splashState.type != null && !this.splashState.type.equals("null") && !this.splashState.type.isEmpty()) {
                if (this.splashState.type.toLowerCase().equals("url")) {
                    this.splashState.url = splash.get("url").getAsString();
                } else if (this.splashState.type.toLowerCase().equals("inapp")) {
                    this.splashState.fragment = splash.get("fragment").getAsString();
                }
                // An absent or unreadable "unlimited" is stored on the activity as "false".
                try {
                    this.splashState.activity.splashUnlimited = splash.get("unlimited").getAsString();
                } catch (Exception e) {
                    this.splashState.activity.splashUnlimited = "false";
                }
            }
            try {
                // showSplash becomes true when the message is new, or when it was already shown
                // but is marked unlimited; otherwise it keeps its earlier value. A null message
                // makes contains throw, and the catch leaves showSplash unchanged.
                if (this.splashState.activity.preferences.getString("messageSplash", "empty").contains(this.splashState.message)) {
                    String unlimited = this.splashState.activity.splashUnlimited;
                    if (unlimited != null && unlimited.equals("true")) {
                        this.splashState.showSplash = Boolean.TRUE;
                    }
                } else {
                    this.splashState.showSplash = Boolean.TRUE;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!this.splashState.showSplash) {
                    return;
                }
                try {
                    // The dialog is kept on the activity rather than in a local, so it stays
                    // reachable after this callback returns.
                    this.splashState.activity.splashDialog = new Dialog(this.splashState.activity);
                    try {
                        this.splashState.activity.splashDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    this.splashState.activity.splashDialog.setCancelable(true);
                    try {
                        // This must come before setContentView, because Android rejects window
                        // features requested after content is set; the catch stops a rejected
                        // request from halting the rest of the setup.
                        this.splashState.activity.splashDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    this.splashState.activity.splashDialog.setContentView(R.layout.flash_dialog_new);
                    ImageView flashButton = this.splashState.activity.splashDialog.findViewById(R.id.flashButton);
                    ImageView imageFlash = this.splashState.activity.splashDialog.findViewById(R.id.imageFlash);
                    TextView textFlash = this.splashState.activity.splashDialog.findViewById(R.id.textFlash);
                    TextView buttonText = this.splashState.activity.splashDialog.findViewById(R.id.buttonText);
                    ImageView flashClose = this.splashState.activity.splashDialog.findViewById(R.id.flashClose);
                    textFlash.setTypeface(Typeface.createFromAsset(this.splashState.activity.getAssets(), "Roboto-Regular.ttf"));
                    textFlash.setText(this.splashState.message);
                    buttonText.setText(this.splashState.buttonText);
                    try {
                        buttonText.setTypeface(Typeface.createFromAsset(this.splashState.activity.getApplicationContext().getAssets(), "Roboto-Regular.ttf"));
                        textFlash.setTypeface(Typeface.createFromAsset(this.splashState.activity.getApplicationContext().getAssets(), "Roboto-Regular.ttf"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // Clips the image to its view's outline; failures are only logged.
                        imageFlash.setClipToOutline(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.e("splash_url", "resourse start image: " + this.splashState.imageUrl);
                    // Picasso loads the image asynchronously, so the log line after this runs
                    // before the image arrives; the callback receives this handler.
                    Picasso.get().load(this.splashState.imageUrl).into(imageFlash, new SplashImageCallback(this));
                    Log.e("splash_url", "resourse end after image ");
                    flashClose.setOnClickListener(new SplashCloseListener(this));
                    // One listener instance serves both the button and the image, so tapping
                    // either has the same effect.
                    SplashClickListener clickListener = new SplashClickListener(this);
                    flashButton.setOnClickListener(clickListener);
                    imageFlash.setOnClickListener(clickListener);
                } catch (Exception e) {
                    Log.e("splash_url", "resourse error: " + e.getMessage());
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
