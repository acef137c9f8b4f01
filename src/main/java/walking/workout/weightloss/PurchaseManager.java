/*
 * Starts a billing flow for a product and remembers the plan key, which the update callback checks
 * when the result arrives.
 */
package walking.workout.weightloss;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;

/**
 * Buys a subscription through the billing client. Only a paid answer for the "6month" plan sets
 * sixMonthSubscribed in prefs.xml.
 */
public class PurchaseManager implements BillingClient.PurchasesUpdatedListener {
    public final Context context;
    public final Activity activity;
    public String planKey;

    public PurchaseManager(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    public void startPurchase(Context context, String productId, String planKey) {
        // The key must be stored before launching, because the later answer is matched against it.
        this.planKey = planKey;
        new BillingClient(context, this).launchBillingFlow(activity, productId);
    }

    @Override
    public void onPurchasesUpdated(String productId, boolean paid) {
        // A paid answer for any other plan, or any unpaid answer, writes nothing. apply saves the
        // flag in the background.
        if (paid && "6month".equals(planKey)) {
            context.getSharedPreferences("prefs.xml", Context.MODE_PRIVATE).edit().putBoolean("sixMonthSubscribed", true).apply();
        }
    }
}
