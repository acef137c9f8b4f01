/*
 * Stand-in for the Play billing client, which no registry here serves. It bills nothing: every
 * purchase is answered as not paid, unless a test's own call to setPaid says otherwise.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

public final class BillingClient {
    private static boolean paid;

    public interface PurchasesUpdatedListener {
        void onPurchasesUpdated(String productId, boolean paid);
    }

    private final PurchasesUpdatedListener listener;

    public BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests only: how the next purchases are answered. */
    public static void setPaid(boolean paid) {
        BillingClient.paid = paid;
    }

    public void launchBillingFlow(Activity activity, String productId) {
        // Answers at once with the stored flag; real Play billing opens its purchase screen first.
        listener.onPurchasesUpdated(productId, paid);
    }
}
