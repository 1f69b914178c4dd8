package com.braririx.android.data.cache;

import android.content.Context;

import com.braririx.android.data.prefs.PrefsStore;

import java.util.concurrent.TimeUnit;

/**
 * Per-key 15-second throttles kept in prefs. A send is allowed when no time is stored, and the
 * check also records the new time.
 */
public class NotificationThrottle {
    public static boolean canSendFollowNotification(Context context, String userId) {
        PrefsStore prefsStore = PrefsStore.getInstance();
        String key = String.format("can_send_follow_notification_to_user_%s", userId);
        String lastSentTime = prefsStore.getString(context, key);
        // The stored value is the send time, and a later check passes only once now exceeds it
        // by more than 15 s. For a send at 0 ms, 0 is stored, a check at 15000 fails and one at
        // 15001 passes. A non-numeric stored value makes parseLong throw.
        boolean result = lastSentTime == null || !(System.currentTimeMillis() - Long.parseLong(lastSentTime) <= TimeUnit.SECONDS.toMillis(15));
        if (result) {
            prefsStore.putString(context, key, String.valueOf(System.currentTimeMillis()));
        }
        return result;
    }

    /**
     * Same rule as the follow throttle, keyed by post id.
     */
    public static boolean canSendLikeNotification(Context context, int postId) {
        PrefsStore prefsStore = PrefsStore.getInstance();
        String key = String.format("can_send_like_notification_to_user_post_%s", postId);
        String lastSentTime = prefsStore.getString(context, key);
        boolean result = lastSentTime == null || !(System.currentTimeMillis() - Long.parseLong(lastSentTime) <= TimeUnit.SECONDS.toMillis(15));
        if (result) {
            prefsStore.putString(context, key, String.valueOf(System.currentTimeMillis()));
        }
        return result;
    }
}
