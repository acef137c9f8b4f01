/*
 * Runs as a started, never-bound service that promotes itself to the foreground with an ongoing
 * notification on every start command. The notification text is the walkingName extra, or null
 * when the intent or extra is absent.
 */
package walking.workout.weightloss;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import homeworkout.homeworkouts.day30.R;

/**
 * Keeps a running session in the foreground, with a notification naming the exercise given under
 * "walkingName". stopService ends it.
 */
public class ForegroundService extends Service {
    public static final String CHANNEL_ID = "workout_session";
    public static final int NOTIFICATION_ID = 1;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String walkingName = intent != null ? intent.getStringExtra("walkingName") : null;
        // Notification channels exist only from Android O. Creating an existing channel again
        // changes nothing harmful, so repeated starts can run this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(walkingName)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setOngoing(true)
                .build();
        // One fixed notification id means each new start command replaces the notification instead
        // of adding another.
        startForeground(NOTIFICATION_ID, notification);
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service
        // just to restart it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // true also removes the notification.
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
