/*
 * Handles a tap on one card of the pack grid, reading the pack from the adapter's items at the
 * position fixed when the listener was made. Subscription state comes from three preference flags.
 */
package app.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import walking.workout.weightloss.pack_activity.PackActivity;

/**
 * A tap on a pack card: a free pack, or any pack with a subscription, opens its details; a locked
 * pack without one shows the premium offer.
 */
public class SubsetClickListener implements View.OnClickListener {
    public final SubsetAdapter adapter;
    public final SubsetViewHolder holder;
    public final int position;

    public SubsetClickListener(SubsetAdapter adapter, SubsetViewHolder holder, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        ExercisePack pack = adapter.items.get(position);
        SharedPreferences prefs = adapter.prefs;
        // Any one flag unlocks premium packs; all three default to false, so preferences without
        // them count as not subscribed.
        boolean subscribed = prefs.getBoolean("purchased", false) || prefs.getBoolean("monthlySubscribed", false)
                || prefs.getBoolean("sixMonthSubscribed", false);
        Context context = adapter.context;
        // trim makes " true " lock the pack as well, while equals is case-sensitive, so "True"
        // leaves it free.
        if (pack.premium.trim().equals("true") && !subscribed) {
            // The cast requires the adapter's context to be an Activity.
            new PremiumDialog(context, (Activity) context, context.getResources().getDisplayMetrics().widthPixels).show();
            return;
        }
        context.startActivity(new Intent(context, PackActivity.class).putExtra("pack_extra", pack));
    }
}
