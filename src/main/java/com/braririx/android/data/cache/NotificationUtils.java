/*
 * Keeps a comma-separated list of notification ids for each user in PrefsStore, under
 * notifications_ followed by the user id, and uses it to cancel, clear and count notifications.
 * addNotificationId appends to the list and getNotificationIds splits it. cancelNotifications
 * cancels each id through NotificationManagerCompat, and clearNotifications deletes the key.
 * countNotifications loads the chat list and counts the chats whose user still has a stored list.
 */
package com.braririx.android.data.cache;

import android.content.Context;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import com.braririx.android.callback.Callback;
import com.braririx.android.api.task.ChatListTask;
import com.braririx.android.data.prefs.PrefsStore;
import com.braririx.android.model.ChatList;

public class NotificationUtils {
    /**
     * Cancels the shown notifications but keeps the stored list; call clearNotifications to forget
     * the ids.
     */
    public static void cancelNotifications(Context context, int userId) {
        String[] ids = getNotificationIds(context, userId);
        for (String id : ids) {
            if (!TextUtils.isEmpty(id)) {
                // Each non-empty entry must parse as an int, otherwise NumberFormatException is
                // thrown and the remaining ids are not cancelled.
                NotificationManagerCompat.from(context).cancel(Integer.parseInt(id));
            }
        }
    }

    public static void clearNotifications(Context context, int userId) {
        PrefsStore.getInstance()
                .removeKey(context, "notifications_" + userId);
    }

    public static String[] getNotificationIds(Context context, int userId) {
        String ids = PrefsStore.getInstance()
                .getString(context, "notifications_" + userId);
        if (ids == null || TextUtils.isEmpty(ids))
            return new String[]{};
        else return ids.split(",");
    }

    public static void countNotifications(Context context, Callback<Integer> callback) {
        // The count arrives later, through the callback, once ChatListTask delivers its list.
        new ChatListTask(context, -1, messages -> {
            int unreadMessages = 0;
            PrefsStore prefsStore = PrefsStore.getInstance();

            for (ChatList.Chat message : messages) {
                // Counts once per message whose user has a stored id list, so two messages from
                // the same user count twice.
                if (prefsStore.getString(context, "notifications_" + message.getUser().getId()) != null)
                    unreadMessages++;
            }

            callback.onResult(unreadMessages);
        }).execute();
    }

    /**
     * Example: with no stored value, adding 7 stores "7" and then adding 12 stores "7,12"; an id
     * that is already present is appended again.
     */
    public static void addNotificationId(Context context, int id, int notificationId) {
        PrefsStore prefsStore = PrefsStore.getInstance();
        String key = "notifications_" + id;
        String existingIds = prefsStore.getString(context, key);
        if (existingIds == null) existingIds = "";
        existingIds += existingIds.length() == 0 ? "" : ",";
        existingIds += notificationId;
        prefsStore.putString(context, key, existingIds);
    }
}
