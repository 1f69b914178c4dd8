/*
 * Drives ChatConversationActivity for signed-in user 7 talking to user 3, against FakeServer
 * replies built by the JSON helpers. row forces a layout so view holders exist, and rebind
 * re-binds one holder to another position as recycling would. The tests expect the newest message
 * at position 0 and paging by the oldest shown time. They also cover post markers drawn as cards
 * that drop late fetch answers, clickable links and numbers, pushes joining only from the
 * interlocutor, and the broadcast receiver gone after destroy.
 */
package com.braririx.android.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braririx.android.R;
import com.braririx.android.data.service.FirebaseNotificationService;
import com.braririx.android.model.Track;
import com.braririx.android.testing.AppTest;
import com.braririx.android.testing.FakeServer;
import com.braririx.android.ui.activity.ChatConversationActivity;
import com.braririx.android.ui.activity.PostActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** One conversation: its pages, sending, live messages, post cards, links and copying. */
public class ChatConversationTest extends AppTest {

    /**
     * Builds one message object with time sent as a quoted string; text is pasted in unescaped, so
     * it must not hold quotes or backslashes.
     */
    static String message(int from, int to, String text, int time) {
        return "{\"from_user_id\":" + from + ",\"to_user_id\":" + to + ",\"message\":\"" + text + "\",\"time\":\"" + time + "\"}";
    }

    /**
     * Wraps messages in a conversation page whose user is always 3, Ann Lee; end becomes
     * end_paginating, which the paging test uses to stop further fetches.
     */
    static String page(boolean end, String... messages) {
        return "{\"user\":{\"user_id\":3,\"username\":\"ann3\",\"name\":\"Ann\",\"surname\":\"Lee\"},\"end_paginating\":" + end
                + ",\"result\":[" + String.join(",", messages) + "]}";
    }

    /** Opens the conversation with user 3 as a row of the chats list does. */
    private ChatConversationActivity open() {
        // Signs in as user 7, the to_user_id of both the fetched and the pushed messages.
        signIn(7, "bob");
        return start(ChatConversationActivity.class, new Intent(app, ChatConversationActivity.class)
                .putExtra("com.braririx.android.data.bundle.EXTRA_PROFILE_ID", 3));
    }

    private static RecyclerView list(ChatConversationActivity chat) {
        return chat.findViewById(R.id.chat_recycler_view);
    }

    /**
     * Measuring and laying out the list at 1000 by 4000 makes it bind holders for its positions;
     * without that, findViewHolderForAdapterPosition returns null and the lookup throws.
     */
    private static TextView row(ChatConversationActivity chat, int position, int id) {
        RecyclerView list = list(chat);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void showsMessagesAndSendsOne() {
        FakeServer.reply("/chat/conversation", page(true, message(3, 7, "Hello Bob", 1700000100), message(7, 3, "Hi Ann", 1700000000)));
        FakeServer.reply("/chat/new-message", "{\"success\":true}");
        ChatConversationActivity chat = open();
        runFor(100);

        FakeServer.Request asked = FakeServer.last("/chat/conversation");
        assertEquals("3", asked.params.get("interlocutor_user_id"));
        // The first fetch sends -1 as oldest_msg_time, since no message is shown yet.
        assertEquals("-1", asked.params.get("oldest_msg_time"));
        assertEquals("Ann Lee", ((TextView) chat.findViewById(R.id.chat_name_text_view)).getText().toString());
        // Position 0 holds the newest message (time 1700000100) and position 1 the older one.
        assertEquals("Hello Bob", row(chat, 0, R.id.chat_message_text_view).getText().toString());
        assertEquals("Hi Ann", row(chat, 1, R.id.chat_message_text_view).getText().toString());

        EditText input = chat.findViewById(R.id.chat_message_edit_text);
        input.setText("See you");
        chat.findViewById(R.id.chat_send_message_image_view).performClick();
        idle();

        FakeServer.Request sent = FakeServer.last("/chat/new-message");
        assertEquals("3", sent.params.get("to_user_id"));
        assertEquals("See you", sent.params.get("message"));
        assertEquals("", input.getText().toString());
        assertEquals("See you", row(chat, 0, R.id.chat_message_text_view).getText().toString());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendingWithoutAnAnswerShowsAnError() {
        // No /chat/new-message reply is registered, so the send fails, yet the message is still
        // shown locally and an error toast appears.
        FakeServer.reply("/chat/conversation", page(true));
        ChatConversationActivity chat = open();

        ((EditText) chat.findViewById(R.id.chat_message_edit_text)).setText("Anyone?");
        chat.findViewById(R.id.chat_send_message_image_view).performClick();
        idle();

        assertEquals("Anyone?", row(chat, 0, R.id.chat_message_text_view).getText().toString());
        assertEquals(chat.getString(R.string.error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedFetchClosesTheScreen() {
        // No /chat/conversation reply is registered either, so the first fetch fails by the time
        // open returns, and the screen shows an error and finishes.
        ChatConversationActivity chat = open();

        assertEquals(chat.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        assertTrue(chat.isFinishing());
    }

    @Test
    public void loadsOlderMessagesFromTheOldestShown() {
        String[] messages = new String[20];
        for (int i = 0; i < 20; i++) {
            // Times fall by one per message, so the oldest of the 20 is 1700000100 - 19 =
            // 1700000081.
            messages[i] = message(3, 7, "Message " + i, 1700000100 - i);
        }
        FakeServer.reply("/chat/conversation", page(false, messages));
        ChatConversationActivity chat = open();
        runFor(100);
        assertEquals(1, FakeServer.requests().size());

        // The next reply is registered before scrolling, since the scroll to the last row is what
        // triggers the fetch.
        FakeServer.reply("/chat/conversation", page(true, message(3, 7, "Oldest", 1700000010)));
        list(chat).scrollToPosition(19);
        runFor(100);

        // The older page is requested by the time of the oldest message shown, traced above as
        // 1700000081.
        assertEquals("1700000081", FakeServer.last("/chat/conversation").params.get("oldest_msg_time"));
        assertEquals(21, list(chat).getAdapter().getItemCount());
        assertEquals("Oldest", row(chat, 20, R.id.chat_message_text_view).getText().toString());

        // Scrolling to the newly loaded row 20 would request again if paging had continued.
        list(chat).scrollToPosition(20);
        runFor(100);
        assertEquals("the last page ends the paging", 2, FakeServer.requests().size());
    }

    /**
     * A /post answer for a post by user 3 whose track has the given name and the artist Band,
     * which the subtitle assert reads.
     */
    static String post(String song) {
        return "{\"success\":true,\"result\":{\"creator\":{\"user_id\":3,\"username\":\"ann3\",\"name\":\"Ann\",\"surname\":\"Lee\"},"
                + "\"track\":{\"track_id\":\"t1\",\"name\":\"" + song + "\",\"album\":\"Album\",\"artist\":\"Band\",\"listen_time\":\"null\",\"artwork_url\":\"\","
                + "\"preview_url\":\"\",\"youtube_url\":\"\",\"likes_count\":1,\"liked_by_viewer\":false,\"comments_count\":0,"
                + "\"num_of_users_who_listened_preview\":0}}}";
    }

    @Test
    public void sharedPostShowsAsACardThatOpensThePost() {
        // A message that is only the marker vibes_post_id:42 is drawn as a post card, and the row
        // fetches /post/42.
        FakeServer.reply("/chat/conversation", page(true, message(3, 7, "vibes_post_id:42", 1700000100)));
        FakeServer.reply("/post/42", post("Song"));
        ChatConversationActivity chat = open();

        TextView title = row(chat, 0, R.id.chat_message_post_title_text_view);
        // The title is taken right after binding but checked only after idle, once the fetch
        // answer has been applied.
        idle();
        assertEquals("Song", title.getText().toString());
        assertEquals("Band", row(chat, 0, R.id.chat_message_post_subtitle_text_view).getText().toString());

        list(chat).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = nextStarted();
        assertEquals(PostActivity.class.getName(), next.getComponent().getClassName());
        // The Track handed to PostActivity carries the post id from the marker, 42.
        Track track = next.getParcelableExtra("com.braririx.android.data.bundle.EXTRA_TRACK");
        assertEquals(42, track.getPostId());
    }

    @Test
    public void theMarkerAmongOtherWordsIsPlainText() {
        // With words around the marker, the message stays ordinary text, kept verbatim.
        FakeServer.reply("/chat/conversation", page(true, message(3, 7, "Not vibes_post_id:42 at all", 1700000100)));
        ChatConversationActivity chat = open();
        assertEquals("Not vibes_post_id:42 at all", row(chat, 0, R.id.chat_message_text_view).getText().toString());
    }

    /** A row rebound to another message, as scrolling rebinds it. */
    private static RecyclerView.ViewHolder rebind(ChatConversationActivity chat, int from, int to) {
        // Binds the holder now showing position from to the message at position to, calling the
        // adapter directly as recycling would on scroll.
        RecyclerView.ViewHolder holder = list(chat).findViewHolderForAdapterPosition(from);
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) list(chat).getAdapter()).bindViewHolder(holder, to);
        return holder;
    }

    @Test
    public void aRowReusedForADeletedPostOpensNothing() {
        // Position 0 holds post 43, which has no /post reply, and position 1 holds post 42, which
        // does.
        FakeServer.reply("/chat/conversation", page(true, message(3, 7, "vibes_post_id:43", 1700000100), message(3, 7, "vibes_post_id:42", 1700000000)));
        FakeServer.reply("/post/42", post("Song"));
        ChatConversationActivity chat = open();
        row(chat, 1, R.id.chat_message_post_title_text_view);
        idle();

        // The holder that showed post 42 now shows post 43, whose fetch fails; the card must show
        // post_doesnt_exist and forget post 42, or the click would still open it.
        RecyclerView.ViewHolder holder = rebind(chat, 1, 0);
        idle();
        assertEquals(chat.getString(R.string.post_doesnt_exist), text(holder.itemView, R.id.chat_message_post_title_text_view));
        holder.itemView.performClick();
        assertNull(nextStarted());
    }

    @Test
    public void aLateAnswerForTheRowsEarlierPostIsDropped() {
        FakeServer.reply("/chat/conversation", page(true, message(3, 7, "vibes_post_id:43", 1700000100), message(3, 7, "vibes_post_id:42", 1700000000)));
        FakeServer.reply("/post/42", post("Song"));
        FakeServer.reply("/post/43", post("Other"));
        ChatConversationActivity chat = open();
        row(chat, 0, R.id.chat_message_post_title_text_view);
        List<Runnable> late = new ArrayList<>();
        // Async tasks started from here on are parked in late instead of running, so binding post
        // 43 leaves its fetch unanswered.
        ShadowPausedAsyncTask.overrideExecutor(late::add);
        rebind(chat, 0, 0);
        // Restores inline execution so later fetches answer at once.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());

        // The same holder moves to post 42 and gets that answer before the parked post 43 answer
        // runs.
        RecyclerView.ViewHolder holder = rebind(chat, 0, 1);
        idle();
        late.forEach(Runnable::run);
        idle();
        // The late answer for post 43, "Other", must not overwrite the card, and the click must
        // still open post 42.
        assertEquals("Song", text(holder.itemView, R.id.chat_message_post_title_text_view));
        holder.itemView.performClick();
        assertEquals(42, nextStarted().<Track>getParcelableExtra("com.braririx.android.data.bundle.EXTRA_TRACK").getPostId());
    }

    @Test
    public void aLinkWithoutSchemeOpensOnTheWeb() {
        // The first link has no scheme, and the second carries a full https URL inside its query
        // string.
        FakeServer.reply("/chat/conversation", page(true, message(3, 7, "See www.music.example/x or music.example/share?to=https://x.example", 1700000100)));
        TextView text = row(open(), 0, R.id.chat_message_text_view);
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        links[0].onClick(text);
        assertEquals("http://www.music.example/x", nextStarted().getData().toString());
        links[1].onClick(text);
        assertEquals("http://music.example/share?to=https://x.example", nextStarted().getData().toString());
    }

    @Test
    public void linksAndPhoneNumbersOpenAndALongPressCopies() {
        FakeServer.reply("/chat/conversation", page(true, message(3, 7, "Call 5551234567 or see https://music.example/x", 1700000100)));
        ChatConversationActivity chat = open();
        TextView text = row(chat, 0, R.id.chat_message_text_view);

        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        // Only the number and the https URL become spans; the plain words around them are not
        // clickable.
        assertEquals(2, links.length);
        links[0].onClick(text);
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5551234567", dial.getData().toString());
        links[1].onClick(text);
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://music.example/x", view.getData().toString());

        // A long press on the row copies the raw message text and toasts text_copied.
        list(chat).findViewHolderForAdapterPosition(0).itemView.performLongClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Call 5551234567 or see https://music.example/x", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(chat.getString(R.string.text_copied), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds a chat_message push from user from to user 7, with the same fields as a fetched
     * message, all as strings.
     */
    static RemoteMessage pushedChatMessage(int from, String text, int time) {
        Bundle data = new Bundle();
        data.putString("action", "chat_message");
        data.putString("from_user_id", String.valueOf(from));
        data.putString("to_user_id", "7");
        data.putString("username", "ann" + from);
        data.putString("message", text);
        data.putString("time", String.valueOf(time));
        return new RemoteMessage(data);
    }

    @Test
    public void everyPushedMessageOfTheInterlocutorAppears() {
        FakeServer.reply("/chat/conversation", page(true, message(3, 7, "Hello Bob", 1700000100)));
        ChatConversationActivity chat = open();
        // The service is built directly so that pushes can be fed to onMessageReceived while the
        // conversation is open.
        FirebaseNotificationService service = Robolectric.buildService(FirebaseNotificationService.class).create().get();

        service.onMessageReceived(pushedChatMessage(3, "First", 1700000200));
        service.onMessageReceived(pushedChatMessage(3, "Second", 1700000300));
        // A push from user 5 belongs to another conversation and must not join this list.
        service.onMessageReceived(pushedChatMessage(5, "From someone else", 1700000400));
        idle();

        // One fetched message plus two pushed from user 3 give 3 rows, with the later push on top.
        assertEquals(3, list(chat).getAdapter().getItemCount());
        assertEquals("Second", row(chat, 0, R.id.chat_message_text_view).getText().toString());
        assertEquals("First", row(chat, 1, R.id.chat_message_text_view).getText().toString());
    }

    @Test
    public void closingTheScreenStopsItsReceiver() {
        FakeServer.reply("/chat/conversation", page(true));
        signIn(7, "bob");
        ActivityController<ChatConversationActivity> controller = Robolectric.buildActivity(ChatConversationActivity.class,
                new Intent(app, ChatConversationActivity.class).putExtra("com.braririx.android.data.bundle.EXTRA_PROFILE_ID", 3)).setup();

        // Reads the activity's private messageReceiver by reflection before destroy, so it can be
        // looked up afterwards.
        Object receiver = ReflectionHelpers.getField(controller.get(), "messageReceiver");

        controller.pause().stop().destroy();

        // LocalBroadcastManager's private mReceivers map is keyed by registered receivers, so a
        // missing key means this receiver was unregistered.
        Map<?, ?> receivers = ReflectionHelpers.getField(LocalBroadcastManager.getInstance(app), "mReceivers");
        assertFalse(receivers.containsKey(receiver));
    }
}
