/*
 * Runs when the promo image finishes loading: it shows the dialog first, then appends the entry's
 * message to the newline-separated record kept in preferences.
 */
package walking.workout.weightloss;

import com.squareup.picasso.Callback;

/**
 * Shows the promo dialog once its image has loaded, and records its message in "messageSplash"
 * so that a limited entry is not shown again.
 */
public class SplashImageCallback implements Callback {
    public final SplashResponseHandler handler;

    public SplashImageCallback(SplashResponseHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onSuccess() {
        SecondActivity.SplashInfo splash = handler.splashState;
        splash.activity.splashDialog.show();
        // With nothing stored yet the default is used, so the first record for a message First
        // reads "empty\nFirst"; onError only logs, so the dialog stays hidden and nothing is
        // recorded.
        String shown = splash.activity.preferences.getString("messageSplash", "empty");
        splash.activity.preferences.edit().putString("messageSplash", shown + "\n" + splash.message).apply();
    }

    @Override
    public void onError(Exception e) {
        e.printStackTrace();
    }
}
