/*
 * Closes the promo dialog of the activity that the handler's SplashInfo points to, looked up when
 * the button is tapped rather than when the listener is built.
 */
package walking.workout.weightloss;

import android.view.View;

/**
 * The promo dialog's close button.
 */
public class SplashCloseListener implements View.OnClickListener {
    public final SplashResponseHandler handler;

    public SplashCloseListener(SplashResponseHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(View view) {
        handler.splashState.activity.splashDialog.dismiss();
    }
}
