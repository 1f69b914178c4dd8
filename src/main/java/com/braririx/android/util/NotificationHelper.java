/*
 * Posts a high-priority, auto-cancelling notification that opens the given intent, drawing ids
 * from a counter persisted in PrefsStore. On Oreo and later it also registers channel channel_01
 * before posting; earlier versions post through NotificationManagerCompat. Each call advances the
 * counter twice, once for the PendingIntent request code and once for the notification id it
 * returns.
 */
package com.braririx.android.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationManagerCompat;

import com.braririx.android.R;
import com.braririx.android.data.prefs.PrefsStore;

public class NotificationHelper {
    /**
     * Reads the last id, resets it to 0 at Integer.MAX_VALUE so the increment cannot overflow,
     * then stores and returns last plus one: no stored value gives 1, 41 gives 42, MAX_VALUE gives
     * 1. A stored value that is not an integer makes parseInt throw.
     */
    private static int nextNotificationId(Context context) {
        String lastNotificationIdStr = PrefsStore.getInstance()
                .getString(context, "last_notification_id");
        int lastNotificationId = lastNotificationIdStr == null ? 0 : Integer.parseInt(lastNotificationIdStr);
        lastNotificationId = lastNotificationId == Integer.MAX_VALUE ? 0 : lastNotificationId;
        lastNotificationId += 1;

        PrefsStore.getInstance().putString(context,
                "last_notification_id", String.valueOf(lastNotificationId));

        return lastNotificationId;
    }

    public static int showNotification(
            Context context, String title, String message, Intent intent) {
        Notification.Builder builder = new Notification.Builder(context)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_MAX)
                .setContentIntent(PendingIntent.getActivity(context,
                        nextNotificationId(context),
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .setSmallIcon(R.drawable.ic_vibes);

        // With a stored counter of 4, the PendingIntent above used request code 5 and this
        // notification gets id 6.
        int notificationId = nextNotificationId(context);

        if (VersionFlags.IS_OREO_OR_LATER) {
            // Android Oreo and above notifications
            NotificationChannel channel = new NotificationChannel("channel_01",
                    context.getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_HIGH);

            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            builder.setChannelId("channel_01");

            // Without a manager nothing is posted, yet the id is still returned.
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
                notificationManager.notify(notificationId, builder.build());
            }
        } else {
            // Android Nougat and below notifications
            NotificationManagerCompat.from(context)
                    .notify(notificationId, builder.build());
        }

        return notificationId;
    }
}
