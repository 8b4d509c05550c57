/*
 * A WorkManager job that, each time it runs, posts one notification through MainNotification and
 * then reports the work as finished.
 */
package com.ixnonor.crafts.work_manager;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import sing.songs.learn.singing.R;

/** The new-premium notification: tells once about Premium; opens MainActivity's premium offer. */
public class WmPremiumNewNotify extends Worker {
    public WmPremiumNewNotify(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        // Channel "Others", number 201 and the two string resources go to MainNotification; the
        // intent sets no target here and carries only the fromCardView extra.
        MainNotification.post(getApplicationContext(), "Others", 201, R.string.discovered_premium, R.string.welcome_premium_message, new Intent().putExtra("fromCardView", "fromCardNotifyPremium"));
        // Success is returned after posting, so WorkManager does not reschedule this run as a
        // retry.
        return Result.success();
    }
}
