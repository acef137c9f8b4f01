/*
 * Covers the premium offer reached from the floating card: MainActivity, started with the
 * "fromOverlayPage" extra, finishes at once and forwards that extra to SecondActivity, which shows
 * a PremiumDialog. The dialog takes its price from the "6month" preference, and its buy button
 * sets "sixMonthSubscribed" only when billing reports payment. Its cancel button behaves
 * differently once "cancelPressedPremium" is set. Preferences persist from one offer to the next
 * within a test.
 */
package walking.workout.weightloss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.model.PremiumDialog;
import homeworkout.homeworkouts.day30.R;

@RunWith(RobolectricTestRunner.class)
public class PremiumOfferTest {
    /**
     * The same preferences file the app reads and writes, so tests can seed and inspect its keys.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("prefs.xml", Context.MODE_PRIVATE);

    @Before
    public void picasso() {
        // the home screen's grid loads its images through Picasso
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void unpaid() {
        // The paid flag is set through a static call, so it is cleared after every test to keep a
        // purchase from carrying into the next one.
        BillingClient.setPaid(false);
    }

    /** Starts the app as the floating card's "Get premium" does and returns the offer it shows. */
    private SecondActivity openOfferFromCard() {
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("fromOverlayPage", "fromOverlayPage");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertTrue(main.isFinishing());
        Intent home = shadowOf(main).getNextStartedActivity();
        assertEquals(SecondActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("fromOverlayPage", home.getStringExtra("fromOverlayPage"));
        // Robolectric does not follow the started intent, so the home screen is built from it
        // here.
        return Robolectric.buildActivity(SecondActivity.class, home).setup().get();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void mainActivityLandsOnTheHomeScreenWhichShowsTheOffer() {
        openOfferFromCard();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer instanceof PremiumDialog);
        assertTrue(offer.isShowing());
        // With no stored price the message falls back to ₹1999.
        assertEquals("3 days free, then ₹1999 / 6 months.", text(offer, R.id.vMessage));
    }

    @Test
    public void offerTextUsesTheStoredSixMonthPrice() {
        // Only the leading price of the stored value, here ₹499, reaches the message; the rest of
        // the value is not shown.
        prefs.edit().putString("6month", "₹499b;bxyz").apply();
        openOfferFromCard();
        assertEquals("3 days free, then ₹499 / 6 months.", text(ShadowDialog.getLatestDialog(), R.id.vMessage));
    }

    @Test
    public void buyingSetsTheFlagOnlyWhenPaid() {
        openOfferFromCard();
        // Without payment the buy button leaves every subscription key absent.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonAction).performClick();
        assertFalse(prefs.contains("sixMonthSubscribed"));
        assertFalse(prefs.contains("purchased") || prefs.contains("monthlySubscribed"));

        BillingClient.setPaid(true);
        // A fresh offer is opened so that the purchase runs with billing reporting payment.
        openOfferFromCard();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonAction).performClick();
        assertTrue(prefs.getBoolean("sixMonthSubscribed", false));
    }

    @Test
    public void firstCancelClosesAndSecondLeavesForMainActivity() {
        SecondActivity home = openOfferFromCard();
        Dialog offer = ShadowDialog.getLatestDialog();
        // The first cancel only closes the dialog and records that cancel was pressed; the home
        // screen stays open.
        offer.findViewById(R.id.tvCancel).performClick();
        assertFalse(offer.isShowing());
        assertTrue(prefs.getBoolean("cancelPressedPremium", false));
        assertFalse(home.isFinishing());

        SecondActivity again = openOfferFromCard();
        offer = ShadowDialog.getLatestDialog();
        // Once that flag is set, the next offer's cancel reads "Later" and leaves the home screen
        // for MainActivity with target "none".
        assertEquals("Later", text(offer, R.id.tvCancel));
        offer.findViewById(R.id.tvCancel).performClick();
        assertTrue(again.isFinishing());
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("none", next.getStringExtra("target"));
    }
}
