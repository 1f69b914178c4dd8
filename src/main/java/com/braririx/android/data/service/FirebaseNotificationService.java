package com.braririx.android.data.service;

import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.braririx.android.R;
import com.braririx.android.api.task.UpdateFirebaseTokenTask;
import com.braririx.android.model.ChatMessage;
import com.braririx.android.data.cache.NotificationUtils;
import com.braririx.android.data.prefs.PrefsStore;
import com.braririx.android.ui.activity.ChatConversationActivity;
import com.braririx.android.ui.activity.LaunchScreenActivity;
import com.braririx.android.ui.activity.PostActivity;
import com.braririx.android.ui.activity.ProfileActivity;
import com.braririx.android.util.NotificationHelper;
import com.braririx.android.util.ObjectSink;

import java.util.Map;

/**
 * Handles incoming data messages, and only while a "user_id" is stored. The actions in
 * silentActions never get the generic title/message notification; they go to the switch in the
 * else branch of onMessageReceived instead.
 */
public class FirebaseNotificationService extends FirebaseMessagingService {

    // Silent actions (we won't show a notification)
    private static final String[] silentActions = new String[]{
            "update_feed",
            "chat_message"
    };

    /**
     * Creates the default intent for the notifications
     *
     * @return the intent
     */
    private Intent createDefaultIntent() {
        return new Intent(getApplicationContext(), LaunchScreenActivity.class);
    }

    /**
     * It builds the right intent depending on the action in the notification
     *
     * @param data the data from Firebase
     * @return the intent for the notification
     */
    private Intent buildActionIntent(Map<String, String> data) {
        // Every case either returns early or assigns intent, so intent is never null when the
        // extras and flags are added below.
        Intent intent = null;
        String action = data.get("action");

        if (action != null) {
            switch (action) {
                // Open the post
                case "open_post":
                // Both actions open the same post screen; "open_comments" adds no extra of its
                // own.
                case "open_comments":
                    String postIdString = data.get("post_id");
                    // A missing or empty id falls back to the launch screen. These early returns
                    // skip the launched-from-notifications extra and the flags added below.
                    if (postIdString == null || TextUtils.isEmpty(postIdString)) {
                        return createDefaultIntent(); // Post ID is null, open the default intent
                    }
                    int postId = Integer.parseInt(postIdString);
                    intent = new Intent(getApplicationContext(), PostActivity.class)
                            .putExtra("com.braririx.android.data.bundle.EXTRA_POST_ID", postId);
                    break;

                // Open the profile
                case "open_profile":
                    String profileIdString = data.get("user_id");
                    if (profileIdString == null || TextUtils.isEmpty(profileIdString)) {
                        return createDefaultIntent(); // Profile ID is null, open the default intent
                    }
                    int profileId = Integer.parseInt(profileIdString);
                    intent = new Intent(getApplicationContext(), ProfileActivity.class)
                            .putExtra("com.braririx.android.data.bundle.EXTRA_PROFILE_ID", profileId);
                    break;

                case "chat_message":
                    String fromIdString = data.get("from_user_id");
                    if (fromIdString == null || TextUtils.isEmpty(fromIdString)) {
                        return createDefaultIntent(); // User ID is null, open the default intent
                    }

                    int fromUserId = Integer.parseInt(fromIdString);
                    // The sender's id goes under the profile-id extra key, the same key that
                    // open_profile uses.
                    intent = new Intent(getApplicationContext(), ChatConversationActivity.class)
                            .putExtra("com.braririx.android.data.bundle.EXTRA_PROFILE_ID", fromUserId);
                    break;

                default:
                    intent = createDefaultIntent();
            }
        } else {
            intent = createDefaultIntent();
        }

        // Add the extra to know how we got to the activity + the launch flags
        intent.putExtra("com.braririx.android.data.bundle.EXTRA_LAUNCHED_FROM_NOTIFICATIONS", true)
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // NEW_TASK together with CLEAR_TASK clears any existing task, so a tap starts the target
        // activity as the root of a fresh task.
        return intent;
    }

    /**
     * Check if we have to show a notification or not
     *
     * @param data the data from Firebase
     * @return true if we have to show a notification, false otherwise
     */
    private boolean shouldShowNotification(Map<String, String> data) {
        // A null action matches no entry, so it counts as non-silent.
        String action = data.get("action");

        // Loop through the "silent actions" array and don't show a notification if action is included there
        for (String silentAction : silentActions)
            if (silentAction.equals(action))
                return false;

        return true; // Cannot find action, we have to show the notification
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Every message is dropped while no user id is stored in prefs.
        if (PrefsStore.getInstance().getString(this, "user_id") == null)
            return;

        // Get the data out of the notification
        Map<String, String> data = remoteMessage.getData();
        ObjectSink.consume("FirebaseNotificationService -> onMessageReceived");
        ObjectSink.consume(data.toString());

        // Check if we have to show a notification
        if (this.shouldShowNotification(data)) {
            // Get data out of the map
            String title = data.get("title");
            // Both title and message must be non-empty. A message that contains "vibes_post_id" is
            // shown as "Post" instead of its text.
            String message = data.get("message");
            if (title == null || TextUtils.isEmpty(title) || message == null || TextUtils.isEmpty(message))
                return; // Title or body/message is null: do nothing

            // Show the notification
            NotificationHelper.showNotification(this, title,
                    message.contains("vibes_post_id") ? "Post" : message, buildActionIntent(data));
        } else {
            String action = data.get("action");
            // A silent action with no case below is ignored.
            if (action != null) {
                switch (action) {
                    case "update_feed":
                        ObjectSink.consume("Received ACTION_UPDATE_FEED");
                        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.braririx.android.ACTION_UPDATE_FEED"));
                        break;

                    case "chat_message":
                        ObjectSink.consume("Received ACTION_CHAT_MESSAGE");

                        String fromUserIdStr = data.get("from_user_id");
                        String toUserIdStr = data.get("to_user_id");
                        String username = data.get("username");
                        String messageContent = data.get("message");
                        String timestamp = data.get("time");

                        // Return if any info is missing
                        if (fromUserIdStr == null || TextUtils.isEmpty(fromUserIdStr) ||
                                toUserIdStr == null || TextUtils.isEmpty(toUserIdStr) ||
                                username == null || TextUtils.isEmpty(username) ||
                                messageContent == null || TextUtils.isEmpty(messageContent) ||
                                timestamp == null || TextUtils.isEmpty(timestamp)) return;

                        // Check if we have to update an existing notification or create a new one
                        int numNotifications = NotificationUtils.
                                getNotificationIds(this, Integer.parseInt(fromUserIdStr)).length;
                        // The sender already has tracked notifications. They are cancelled and
                        // replaced by one summary notification with a count. For example, 2
                        // tracked ids gives "3" in the summary, and the new id is then tracked.
                        if (numNotifications > 0) {
                            // Cancel the notifications and post new updated one
                            NotificationUtils.cancelNotifications(this, Integer.parseInt(fromUserIdStr));
                            int newNumNotifications = numNotifications + 1;
                            int notificationId = NotificationHelper.showNotification(this,
                                    getString(R.string.new_chat_messages_notification, username),
                                    getString(R.string.num_notifications, newNumNotifications),
                                    buildActionIntent(data));
                            NotificationUtils.addNotificationId(this, Integer.parseInt(fromUserIdStr), notificationId);
                        } else {
                            // Show notification
                            int notificationId = NotificationHelper.showNotification(this,
                                    getString(R.string.new_chat_message_notification, username),
                                    messageContent.contains("vibes_post_id") ? "Post" : messageContent, // Swap message with "Post" if sharing a post
                                    buildActionIntent(data));
                            // Tracking the id under the sender sends the next message from that sender
                            // down the summary path above.
                            NotificationUtils.addNotificationId(this, Integer.parseInt(fromUserIdStr), notificationId);
                        }

                        // Send the chat message broadcast
                        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.braririx.android.ACTION_CHAT_MESSAGE")
                                .putExtra("com.braririx.android.data.bundle.EXTRA_CHAT_MESSAGE", new ChatMessage(
                                        Integer.parseInt(fromUserIdStr),
                                        Integer.parseInt(toUserIdStr),
                                        messageContent.contains("vibes_post_id") ? "Post" : messageContent,
                                        Integer.parseInt(timestamp)
                                ))
                        );
                        break;
                }
            }
        }
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        new UpdateFirebaseTokenTask(getApplicationContext(), s, null).executeSync();
    }
}
