/*
 * Drives the push-message service directly under Robolectric and checks what each incoming data
 * payload produces: a notification whose tap opens a given screen, a local broadcast, or nothing.
 * Each test gets a freshly created service, and push builds payloads as flat key/value bundles.
 * The shadow notification manager is read back through notifications, latest and target. The
 * signed-out test shows that nothing is posted without a user, which is why the other message
 * tests call signIn first; the token tests check which server request onNewToken sends.
 */
package com.braririx.android.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.braririx.android.data.prefs.PrefsStore;
import com.braririx.android.data.service.FirebaseNotificationService;
import com.braririx.android.model.ChatMessage;
import com.braririx.android.testing.AppTest;
import com.braririx.android.testing.FakeServer;
import com.braririx.android.ui.activity.ChatConversationActivity;
import com.braririx.android.ui.activity.HomeActivity;
import com.braririx.android.ui.activity.LaunchScreenActivity;
import com.braririx.android.ui.activity.PostActivity;
import com.braririx.android.ui.activity.ProfileActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPendingIntent;

import java.util.ArrayList;
import java.util.List;

/** Push messages: the notification each one makes, the screen it opens, the broadcasts, the token. */
public class PushMessagesTest extends AppTest {

    /**
     * Each test gets its own instance, assigned in startService.
     */
    private FirebaseNotificationService service;

    @Before
    public void startService() {
        // Building through Robolectric runs onCreate, so onMessageReceived and onNewToken are
        // called on a created service.
        service = Robolectric.buildService(FirebaseNotificationService.class).create().get();
    }

    /**
     * Arguments alternate key and value, so push("title", "News", "message", "Hello") gives a
     * bundle with title=News and message=Hello; the count must be even, since an odd one reads
     * past the end at i + 1 and throws ArrayIndexOutOfBoundsException.
     */
    private static RemoteMessage push(String... keysAndValues) {
        Bundle data = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return new RemoteMessage(data);
    }

    /**
     * Shadow of the application's NotificationManager; tests count its notifications to see what
     * is currently posted.
     */
    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Last notification in the shadow's list, taken as the one just posted; with none posted,
     * all.get(-1) throws, so it is only called after a payload expected to make one.
     */
    private Notification latest() {
        List<Notification> all = notifications().getAllNotifications();
        return all.get(all.size() - 1);
    }

    /**
     * Reads the Intent saved inside the notification's PendingIntent, that is, the screen a tap
     * would open, without firing it.
     */
    private static Intent target(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void aPostNotificationOpensThePost() {
        signIn(7, "bob");
        // The post_id value arrives as the string "42" in the payload.
        service.onMessageReceived(push("action", "open_post", "post_id", "42", "title", "Ann liked", "message", "your post"));

        Notification notification = latest();
        assertEquals("Ann liked", shadowOf(notification).getContentTitle().toString());
        assertEquals("your post", shadowOf(notification).getContentText().toString());
        ShadowPendingIntent pendingIntent = shadowOf(notification.contentIntent);
        assertTrue(pendingIntent.isActivity());
        // The content intent must be an activity PendingIntent created immutable.
        assertTrue(pendingIntent.isImmutable());
        Intent intent = target(notification);
        assertEquals(PostActivity.class.getName(), intent.getComponent().getClassName());
        // The string "42" from the payload must reach the screen as the int extra 42; the -1
        // default makes a missing extra fail.
        assertEquals(42, intent.getIntExtra("com.braririx.android.data.bundle.EXTRA_POST_ID", -1));
        assertTrue(intent.getBooleanExtra("com.braririx.android.data.bundle.EXTRA_LAUNCHED_FROM_NOTIFICATIONS", false));
        // Tested as a bit, since other flags may be set alongside FLAG_ACTIVITY_NEW_TASK.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void eachActionOpensItsScreen() {
        signIn(7, "bob");
        service.onMessageReceived(push("action", "open_profile", "user_id", "3", "title", "Ann", "message", "follows you"));
        Intent profile = target(latest());
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(3, profile.getIntExtra("com.braririx.android.data.bundle.EXTRA_PROFILE_ID", -1));

        // For open_comments, the raw message "vibes_post_id:42" is not shown: the text becomes
        // "Post", and a tap goes to the launch screen.
        service.onMessageReceived(push("action", "open_comments", "title", "Ann", "message", "vibes_post_id:42"));
        assertEquals("Post", shadowOf(latest()).getContentText().toString());
        assertEquals(LaunchScreenActivity.class.getName(), target(latest()).getComponent().getClassName());

        // A payload with no action key also falls back to the launch screen.
        service.onMessageReceived(push("title", "News", "message", "Hello"));
        assertEquals(LaunchScreenActivity.class.getName(), target(latest()).getComponent().getClassName());

        // An open_post payload without a title posts nothing, so the count stays at 3 (profile,
        // comments, plain news).
        service.onMessageReceived(push("action", "open_post", "post_id", "42", "message", "no title"));
        assertEquals(3, notifications().size());
    }

    @Test
    public void chatMessagesAreSummedUpAndEachOneIsBroadcast() {
        signIn(7, "bob");
        List<ChatMessage> broadcast = new ArrayList<>();
        // Registered before any message arrives, so every chat broadcast is collected as its
        // parcelled ChatMessage.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcast.add(intent.getParcelableExtra("com.braririx.android.data.bundle.EXTRA_CHAT_MESSAGE"));
            }
        }, new IntentFilter("com.braririx.android.ACTION_CHAT_MESSAGE"));

        service.onMessageReceived(ChatConversationTest.pushedChatMessage(3, "First", 1700000200));
        assertEquals(1, notifications().size());
        assertEquals("New message from ann3", shadowOf(latest()).getContentTitle().toString());
        assertEquals("First", shadowOf(latest()).getContentText().toString());

        // A second message from the same sender 3 must replace the existing notification rather
        // than add one.
        service.onMessageReceived(ChatConversationTest.pushedChatMessage(3, "Second", 1700000300));
        // Runs queued main-looper work, so pending local broadcasts are delivered before the list
        // is checked.
        idle();
        assertEquals(1, notifications().size());
        assertEquals("New messages from ann3", shadowOf(latest()).getContentTitle().toString());
        assertEquals("2 new messages", shadowOf(latest()).getContentText().toString());

        // One broadcast per message, even though both share a single notification.
        assertEquals(2, broadcast.size());
        assertEquals("Second", broadcast.get(1).getText());
        assertEquals(3, broadcast.get(1).getSenderId());
        assertEquals(1700000300, broadcast.get(1).getTime());
    }

    @Test
    public void aChatNotificationOpensTheConversationWhichClearsIt() {
        signIn(7, "bob");
        // Gives the conversation screen a page to load once the notification's intent starts it.
        FakeServer.reply("/chat/conversation", ChatConversationTest.page(true));
        service.onMessageReceived(ChatConversationTest.pushedChatMessage(3, "First", 1700000200));
        Intent intent = target(latest());
        // The tap target carries the sender's id 3 as the profile extra.
        assertEquals(3, intent.getIntExtra("com.braririx.android.data.bundle.EXTRA_PROFILE_ID", -1));

        ChatConversationActivity chat = start(ChatConversationActivity.class, intent);
        assertEquals(0, notifications().size());
        // Opening the conversation must also remove the stored entry kept for sender 3, not just
        // cancel the notification.
        assertNull(pref("notifications_3"));

        chat.onBackPressed();
        // A conversation reached from a notification goes back to the home screen and finishes
        // itself.
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(chat.isFinishing());
    }

    @Test
    public void aFeedUpdateIsOnlyBroadcast() {
        signIn(7, "bob");
        List<Intent> broadcast = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcast.add(intent);
            }
        }, new IntentFilter("com.braririx.android.ACTION_UPDATE_FEED"));

        // The title and message here are present but must not produce a notification for
        // update_feed.
        service.onMessageReceived(push("action", "update_feed", "title", "Feed", "message", "new posts"));
        idle();

        assertEquals(1, broadcast.size());
        assertEquals(0, notifications().size());
    }

    @Test
    public void nothingIsShownWhenSignedOut() {
        // No signIn here, so the same payload that posts a notification in
        // aPostNotificationOpensThePost must post nothing.
        service.onMessageReceived(push("action", "open_post", "post_id", "42", "title", "Ann liked", "message", "your post"));

        assertEquals(0, notifications().size());
    }

    @Test
    public void aNewTokenIsSentToTheServer() {
        signIn(7, "bob");
        service.onNewToken("token-abc");

        // The token is sent to the signed-in user's path (user 7) as the firebase_token parameter.
        assertEquals("token-abc", FakeServer.last("/user/7/firebase/new-token").params.get("firebase_token"));
    }

    @Test
    public void aNewTokenWithoutAUserIsNotSent() {
        // Both the string "null" and "guest" stored as user_id must count as no user, so neither
        // call reaches the server.
        PrefsStore.getInstance().putString(app, "user_id", "null");
        service.onNewToken("token-abc");
        PrefsStore.getInstance().putString(app, "user_id", "guest");
        service.onNewToken("token-abc");

        assertTrue(FakeServer.requests().isEmpty());
    }
}
