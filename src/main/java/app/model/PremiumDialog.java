/*
 * A bottom-up offer dialog for a six-month subscription with a free trial. It reads the display
 * price from the "prefs.xml" preferences and starts a purchase through PurchaseManager. Its cancel
 * button behaves in two steps: the first press only closes the dialog, and a later press opens
 * MainActivity and finishes the host activity. The steps share one boolean preference,
 * "cancelPressedPremium". Every call to dismiss() sets it, onCreate reads it to relabel the cancel
 * button, and the cancel click reads it again at the moment of the click.
 */
package app.model;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import homeworkout.homeworkouts.day30.R;

import walking.workout.weightloss.MainActivity;
import walking.workout.weightloss.PurchaseManager;

public class PremiumDialog extends Dialog {

    /**
     * The host activity supplies the preferences, the strings and the intent context, and it is
     * the activity that the exit path finishes.
     */
    public Activity activity;
    public String title;
    public int dialogWidth;

    public PremiumDialog(Context context, Activity activity, int dialogWidth) {
        super(context);
        this.title = title;
        this.activity = activity;
        this.dialogWidth = dialogWidth;
    }

    /**
     * Any close that goes through dismiss() records the flag, including a purchase click. The next
     * time the dialog is created it therefore shows "later", and its cancel leads to the main
     * screen. A failed write is caught so that the dialog still closes.
     */
    @Override
    public void dismiss() {
        try {
            SharedPreferences sharedPreferences = activity.getSharedPreferences("prefs.xml", Context.MODE_PRIVATE);
            sharedPreferences.edit().putBoolean("cancelPressedPremium", true).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        try {
            // A transparent window background means only the inflated layout is drawn, with no
            // default dialog frame behind it.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The window takes the full width and is only as tall as its content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        try {
            this.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.poup_premium_message);
        try {
            CardView clickItemCard = findViewById(R.id.clickItemCardOffer);
            LinearLayout mainLayout = findViewById(R.id.mainLayoutDialog);
            // setMinimumWidth takes pixels, so a dialogWidth of 1080 gives a minimum layout width
            // of 960.
            mainLayout.setMinimumWidth(dialogWidth - 120);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Unless the flag is already set, the cancel label stays as the layout defines it.
        TextView clickButton = findViewById(R.id.tvCancel);
        try {
            SharedPreferences sharedPreferences = activity.getSharedPreferences("prefs.xml", Context.MODE_PRIVATE);
            boolean cancelPressed = sharedPreferences.getBoolean("cancelPressedPremium", false);
            if (cancelPressed) {
                clickButton.setText(activity.getResources().getString(R.string.later));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        TextView priceMessageTextView = findViewById(R.id.vPriceMessage);
        TextView messageTextView = findViewById(R.id.vMessage);
        try {
            // A missing key reads as the empty string, which leads to the fixed fallback sentence.
            String sixMonthPrice = activity.getSharedPreferences("prefs.xml", Context.MODE_PRIVATE).getString("6month", "");
            if (!sixMonthPrice.equals("")) {
                // the stored entry keeps the display price before the "b;b" separator
                String p[] = sixMonthPrice.split("b;b");
                // split returns the whole string as p[0] when the separator is absent. For
                // example, "P1b;bP2" gives "<three_days_free>, then P1 / 6 <months>.".
                if (p.length > 0 && p[0] != null) {
                    String textVal = activity.getResources().getString(R.string.three_days_free) + ", then " + p[0] + " / 6 " + activity.getResources().getString(R.string.months) + ".";
                    Log.d("premiumcalling", "textVal : "+textVal);
                    messageTextView.setText(textVal);
                } else {
                    messageTextView.setText(activity.getResources().getString(R.string.three_days_free) + ", then ₹1999 / 6 " + activity.getResources().getString(R.string.months) + ".");
                }
            }else{
                // The same sentence shape, with a fixed price, is used when no price has been
                // stored.
                messageTextView.setText(activity.getResources().getString(R.string.three_days_free) + ", then ₹1999 / 6 " + activity.getResources().getString(R.string.months) + ".");
            }
        }catch(Exception e){
            // If reading or formatting the stored price throws, the message still gets the
            // fallback text.
            messageTextView.setText(activity.getResources().getString(R.string.three_days_free) + ", then ₹1999 / 6 " + activity.getResources().getString(R.string.months) + ".");
            Log.d("freesixer", e.getMessage());
            e.printStackTrace();
        }

        Button purchase = findViewById(R.id.buttonAction);
        // Purchase closes the dialog first, which sets the cancel flag, and then starts the
        // purchase. The product id comes from "six_month_premiumId", with a literal default, and
        // the plan key is "6month", the same key the price was read from. Any failure shows a
        // short toast instead.
        purchase.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                try {
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    PurchaseManager purchaseManager = new PurchaseManager(getContext(), activity);
                    purchaseManager.startPurchase(getContext(), activity.getSharedPreferences("prefs.xml", Context.MODE_PRIVATE).getString("six_month_premiumId", "6month_premium_ios4"), "6month");
                } catch (Exception e) {
                    Toast.makeText(activity, "Try again later", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            }
        });

        clickButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // The flag is read again at click time rather than reused from onCreate, so it
                    // reflects any dismiss() since the dialog was built.
                    boolean cancelPressed = activity.getSharedPreferences("prefs.xml", Context.MODE_PRIVATE).getBoolean("cancelPressedPremium", false);
                    if (cancelPressed) {
                        // second cancel: leave the offer and open the main screen
                        try {
                            dismiss();
                            // "appOpened" is recorded before MainActivity is launched.
                            activity.getSharedPreferences("prefs.xml", Context.MODE_PRIVATE).edit().putBoolean("appOpened", true).apply();
                            Intent newIntent = new Intent(activity, MainActivity.class);
                            // With CLEAR_TOP, any activities above an existing MainActivity in its
                            // task are removed. NEW_TASK lets the start happen from this context's
                            // task rules.
                            newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            newIntent.putExtra("target", "none");
                            activity.startActivity(newIntent);
                            // Finishing the host activity keeps Back from returning to it.
                            activity.finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        // dismiss() already stores the flag, and the next line writes the same
                        // value again.
                        dismiss();
                        SharedPreferences sharedPreferences = activity.getSharedPreferences("prefs.xml", Context.MODE_PRIVATE);
                        sharedPreferences.edit().putBoolean("cancelPressedPremium", true).apply();
                    }
                } catch (Exception e) {
                    // If the first check throws, the click takes the same exit path as a second
                    // cancel.
                    try {
                        dismiss();
                        activity.getSharedPreferences("prefs.xml", Context.MODE_PRIVATE).edit().putBoolean("appOpened", true).apply();
                        Intent newIntent = new Intent(activity, MainActivity.class);
                        newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        newIntent.putExtra("target", "none");
                        activity.startActivity(newIntent);
                        activity.finish();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    e.printStackTrace();
                }


            }
        });

    }

    /**
     * Passes the setting straight to Dialog unchanged.
     */
    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
    }


}
