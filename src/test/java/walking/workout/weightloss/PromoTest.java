/*
 * Tests the promo feed: SplashResponseHandler picks an entry from a JSON feed, fills the shared
 * SplashInfo, stores the feed's showAds flag and sets up SecondActivity's splash dialog. The
 * dialog's image callback shows it, and its listeners close it or follow the entry. Most tests
 * hand a parsed feed straight to onCompleted and skip the network. One test serves real files over
 * HTTP at the feed address and waits for the dialog to appear.
 */
package walking.workout.weightloss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import homeworkout.homeworkouts.day30.R;

@RunWith(RobolectricTestRunner.class)
public class PromoTest {
    /**
     * The first entry is limited and opens a url; the second is marked unlimited and opens the
     * "you" screen in the app; showAds is false.
     */
    private static final String FEED = "{\"splashes\": ["
            + "{\"message\": \"First\", \"image\": \"x\", \"button\": \"Go\", \"type\": \"url\", \"url\": \"http://127.0.0.1/a\"},"
            + "{\"message\": \"Second\", \"image\": \"y\", \"button\": \"Open\", \"type\": \"inapp\", \"unlimited\": \"true\", \"fragment\": \"you\"}"
            + "], \"showAds\": false}";

    private SecondActivity home;

    @Before
    public void startHome() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Each test gets a fresh home screen, which handle then uses as the activity behind every
        // SplashInfo.
        home = Robolectric.buildActivity(SecondActivity.class).setup().get();
    }

    private SecondActivity.SplashInfo handle(String feed) {
        SecondActivity.SplashInfo info = new SecondActivity.SplashInfo(home);
        // The handler runs with a null first argument and the parsed feed, as if a request had
        // completed.
        new SplashResponseHandler(info).onCompleted(null, JsonParser.parseString(feed).getAsJsonObject());
        return info;
    }

    @Test
    public void homeScreenShowsTheServedPromo() throws Exception {
        // stubs/promo served on this machine at the address of the app's feed setting
        URL feedUrl = new URL(home.getString(R.string.promo_feed_url));
        // Binds a local server to the host and port of the feed setting so that the app's own
        // request reaches it; each request path is served from the same path under stubs/promo.
        HttpServer server = HttpServer.create(new InetSocketAddress(feedUrl.getHost(), feedUrl.getPort()), 0);
        server.createContext("/", exchange -> {
            byte[] body = Files.readAllBytes(Path.of("stubs/promo", exchange.getRequestURI().getPath()));
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            SecondActivity served = Robolectric.buildActivity(SecondActivity.class).setup().get();
            long end = System.currentTimeMillis() + 15000;
            // The request and the image load finish off the test thread, so each pass sleeps in
            // real time and also runs due main-looper work, failing after 15 seconds.
            while (served.splashDialog == null || !served.splashDialog.isShowing()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            assertEquals("Summer sale: premium for less, this week only.", ((TextView) served.splashDialog.findViewById(R.id.textFlash)).getText().toString());
            assertEquals("See the offer", ((TextView) served.splashDialog.findViewById(R.id.buttonText)).getText().toString());
            // The served message is recorded as shown, and the served showAds value is stored.
            assertTrue(served.preferences.getString("messageSplash", "").contains("Summer sale"));
            assertTrue(served.preferences.getBoolean("showAds", false));
            served.splashDialog.findViewById(R.id.flashClose).performClick();
            assertFalse(served.splashDialog.isShowing());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void shownLimitedEntriesAreSkippedAndUnlimitedOnesShowAgain() {
        // Both messages are marked shown: the limited first entry is skipped, the unlimited second
        // is chosen anyway, and the feed's showAds false overwrites the stored true.
        home.preferences.edit().putString("messageSplash", "First\nSecond").putBoolean("showAds", true).apply();
        SecondActivity.SplashInfo info = handle(FEED);
        assertEquals("Second", info.message);
        assertEquals("you", info.fragment);
        assertTrue(info.showSplash);
        assertFalse(home.preferences.getBoolean("showAds", true));
    }

    @Test
    public void aFeedWithOnlyOneSplashIsUsed() {
        // A feed may carry one "splash" object in place of the "splashes" array.
        SecondActivity.SplashInfo info = handle("{\"splash\": {\"message\": \"Only\", \"image\": \"z\", \"button\": \"Go\", \"type\": \"url\", \"url\": \"http://127.0.0.1/b\"}}");
        assertEquals("Only", info.message);
        assertEquals("http://127.0.0.1/b", info.url);
        assertTrue(info.showSplash);
    }

    @Test
    public void buttonsOpenTheUrlOrTheInAppTarget() {
        // Nothing is recorded yet, so the first entry, a url, is chosen and its button opens that
        // url.
        handle(FEED);
        home.splashDialog.findViewById(R.id.flashButton).performClick();
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://127.0.0.1/a"), view.getData());

        // Marking the first message as shown makes the next handling pick the in-app entry, whose
        // image opens MainActivity with its fragment as target.
        home.preferences.edit().putString("messageSplash", "First").apply();
        handle(FEED);
        home.splashDialog.findViewById(R.id.imageFlash).performClick();
        Intent app = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), app.getComponent().getClassName());
        assertEquals("you", app.getStringExtra("target"));
    }
}
