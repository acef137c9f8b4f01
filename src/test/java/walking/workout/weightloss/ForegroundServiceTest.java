/*
 * Starts ForegroundService the way the app does and checks that it posts a foreground notification
 * carrying the exercise name, then leaves the foreground state when destroyed.
 */
package walking.workout.weightloss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;

import androidx.core.content.ContextCompat;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ForegroundServiceTest {
    @Test
    public void postsANotificationNamingTheExerciseUntilStopped() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, ForegroundService.class).putExtra("walkingName", "Jumping jacks");
        // Robolectric only records this request, so the recorded intent is handed to buildService
        // below to run onCreate and then onStartCommand with flags 0 and start id 1.
        ContextCompat.startForegroundService(app, intent);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ForegroundService.class.getName(), started.getComponent().getClassName());

        ServiceController<ForegroundService> controller = Robolectric.buildService(ForegroundService.class, started).create().startCommand(0, 1);
        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        // The notification's text is the "walkingName" extra exactly as given.
        assertEquals("Jumping jacks", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        controller.destroy();
        // Destroying the service must drop its foreground state, which is what ends the
        // notification.
        assertTrue(shadowOf(controller.get()).isForegroundStopped());
    }
}
