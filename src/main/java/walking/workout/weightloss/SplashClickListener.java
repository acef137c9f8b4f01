/*
 * Reacts to a tap on the promo by reading the SplashInfo the handler holds at tap time, so it acts
 * on whichever entry the handler last stored. The type match ignores case, and a type other than
 * the two handled still closes the dialog without starting anything.
 */
package walking.workout.weightloss;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * The promo's button and image: a "url" entry opens its url, an "inapp" entry opens the app at its
 * fragment. The dialog is closed either way.
 */
public class SplashClickListener implements View.OnClickListener {
    public final SplashResponseHandler handler;

    public SplashClickListener(SplashResponseHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(View view) {
        SecondActivity.SplashInfo splash = handler.splashState;
        String type = splash.type.toLowerCase();
        if (type.equals("url")) {
            splash.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(splash.url)));
        } else if (type.equals("inapp")) {
            splash.activity.startActivity(new Intent(splash.activity, MainActivity.class).putExtra("target", splash.fragment));
        }
        splash.activity.splashDialog.dismiss();
    }
}
