/*
 * Static helper that builds and posts a notification whose tap reopens MainActivity carrying the
 * caller's extras. One id serves as both the PendingIntent request code and the notification id,
 * so a repost with the same id replaces the earlier notification.
 */
package com.ixnonor.crafts.work_manager;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.ixnonor.crafts.activity.MainActivity;

import sing.songs.learn.singing.R;

/** Posts a notification on one of MainActivity's channels; a tap opens MainActivity with the given extras. */
public final class MainNotification {
    private MainNotification() {
    }

    public static void post(Context context, String channel, int id, int title, int text, Intent extras) {
        Intent intent = new Intent(context, MainActivity.class).putExtras(extras);
        // CLEAR_TOP closes any activities above an existing MainActivity in its task instead of
        // stacking a new screen over them.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With the same id, UPDATE_CURRENT makes the pending intent carry the newest extras;
        // different ids keep separate intents.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, channel)
                .setSmallIcon(R.drawable.ic_launcher1)
                .setContentTitle(context.getString(title))
                .setContentText(context.getString(text))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification.build());
    }
}
