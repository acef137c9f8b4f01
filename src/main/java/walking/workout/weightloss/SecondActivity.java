package walking.workout.weightloss;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.model.PremiumDialog;
import homeworkout.homeworkouts.day30.R;

/**
 * The home screen. Opened from the floating card's "Get premium" (extra "fromOverlayPage"), it
 * shows the premium offer.
 */
public class SecondActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second);
        if (getIntent().hasExtra("fromOverlayPage")) {
            new PremiumDialog(this, this, getResources().getDisplayMetrics().widthPixels).show();
        }
    }
}
