package com.ixnonor.crafts.onboarding_activity.oneTime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixnonor.crafts.work_manager.MainNotification;

import sing.songs.learn.singing.R;

/** The daily alarm of the one-time offer: posts its notification, which opens MainActivity's offer. */
public class sendNotification extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent received) {
        MainNotification.post(context, "Others", 106, R.string.notify_one_time_title, R.string.premium_discount,
                new Intent().putExtra("fromOneTimeNotifiacation", true));
    }
}
