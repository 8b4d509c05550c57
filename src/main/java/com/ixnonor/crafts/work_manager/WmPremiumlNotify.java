/*
 * A WorkManager job that posts a single notification through MainNotification and then reports
 * success.
 */
package com.ixnonor.crafts.work_manager;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import sing.songs.learn.singing.R;

/** The recurring premium reminder: opens MainActivity's premium offer. */
public class WmPremiumlNotify extends Worker {
    public WmPremiumlNotify(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        // Same intent extra as the new-premium job, but with number 202 and the get_gold title,
        // paired with the same welcome text.
        MainNotification.post(getApplicationContext(), "Others", 202, R.string.get_gold, R.string.welcome_premium_message, new Intent().putExtra("fromCardView", "fromCardNotifyPremium"));
        return Result.success();
    }
}
