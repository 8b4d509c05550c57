/*
 * Stand-in for com.aravind.onetimepurchase.PremiumOneTime (the one-time-offer library's offer screen, not
 * served). Shows the offer; buying is not possible here: it answers unpaid (never grants a purchase, so the
 * registered restart callback is never called). Leaving the screen unpaid schedules the registered reminder.
 */
package com.aravind.onetimepurchase;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class PremiumOneTime extends Activity {
    /** Schedules the daily reminder of the offer (the app sets an alarm to its receiver). */
    public interface NotificationScheduler {
        void scheduleNotification();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        TextView title = new TextView(this);
        title.setText("One-time offer");
        title.setTextSize(24);
        layout.addView(title);
        Button buy = new Button(this);
        buy.setText("Buy");
        buy.setOnClickListener(v -> Toast.makeText(this, "Purchase not available", Toast.LENGTH_SHORT).show());
        layout.addView(buy);
        setContentView(layout);
    }

    @Override
    public void finish() {
        if (OneTimePurchaseSetup.notificationScheduler != null) {
            OneTimePurchaseSetup.notificationScheduler.scheduleNotification();
        }
        super.finish();
    }
}
