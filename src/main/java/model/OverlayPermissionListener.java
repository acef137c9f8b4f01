/*
 * Sends the user from the overlay-permission dialog to the system settings page for drawing over
 * other apps.
 */
package model;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import walking.workout.weightloss.exercise_main.ExerciseMain;

/**
 * OK on the overlay-permission dialog: opens the system's overlay setting for this app.
 */
public class OverlayPermissionListener implements DialogInterface.OnClickListener {
    public final ExerciseMain activity;

    public OverlayPermissionListener(ExerciseMain activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The package: URI narrows the settings screen to this app instead of a list of every app.
        activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName())));
    }
}
