package com.ixnonor.crafts.onboarding_activity.oneTime;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.ixnonor.crafts.activity.MainActivity;

import sing.songs.learn.singing.R;

/** The daily alarm of the one-time offer: posts its notification, which opens MainActivity's offer. */
public class sendNotification extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent received) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("fromOneTimeNotifiacation", true);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 106, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, "Others")
                .setSmallIcon(R.drawable.ic_launcher1)
                .setContentTitle(context.getString(R.string.notify_one_time_title))
                .setContentText(context.getString(R.string.premium_discount))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(106, notification.build());
    }
}
