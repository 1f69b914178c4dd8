/*
 * Drives the chats tab of HomeActivity for signed-in user 7 against FakeServer /user/7/chats
 * pages. row scrolls a position into view before reading its holder, so scrolling near the end is
 * what triggers paging. The tests check the newest-first rows, paging by the oldest shown time, a
 * post marker summarized as "Post", the new-conversation button, the empty state and unread
 * highlighting.
 */
package com.braririx.android.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braririx.android.R;
import com.braririx.android.data.cache.NotificationUtils;
import com.braririx.android.testing.AppTest;
import com.braririx.android.testing.FakeServer;
import com.braririx.android.ui.activity.ChatConversationActivity;
import com.braririx.android.ui.activity.HomeActivity;
import com.braririx.android.ui.activity.SearchActivity;
import com.kennyc.view.MultiStateView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The chats tab of the home screen: conversations with their last message, paging, opening one. */
public class ChatsListTest extends AppTest {

    /**
     * Kept so the unread test can pause and resume the home screen around opening a conversation.
     */
    private ActivityController<HomeActivity> controller;

    /**
     * One conversation row: the other user's id names them Ann<id> Lee, and message and time
     * describe the last message; text goes in unescaped.
     */
    private static String chat(int userId, String message, int time) {
        return "{\"user_id\":" + userId + ",\"name\":\"Ann" + userId + "\",\"surname\":\"Lee\",\"username\":\"ann"
                + userId + "\",\"message\":\"" + message + "\",\"time\":\"" + time + "\"}";
    }

    /**
     * end becomes end_paginating, and success is always true here.
     */
    private static String page(boolean end, String... chats) {
        return "{\"success\":true,\"end_paginating\":" + end + ",\"result\":[" + String.join(",", chats) + "]}";
    }

    private HomeActivity openChatsTab() {
        signIn(7, "bob");
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        // The tab shows only after its action is clicked; the wait that follows lets its first
        // fetch answer.
        home.findViewById(R.id.action_chats).performClick();
        runFor(2000);
        return home;
    }

    private static View row(HomeActivity home, int position) {
        RecyclerView list = home.findViewById(R.id.chat_recycler_view);
        // Scrolling there makes the list bind the holder for position, and near the end of the
        // list it also starts the next page.
        list.scrollToPosition(position);
        runFor(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static TextView message(HomeActivity home, int position) {
        return row(home, position).findViewById(R.id.user_comments_item_title_text_view);
    }

    @Test
    public void showsConversationsAndOpensOne() {
        FakeServer.reply("/user/7/chats", page(true, chat(3, "Hi there", 1700000300), chat(4, "vibes_post_id:42", 1700000200)));
        HomeActivity home = openChatsTab();

        // The first fetch sends -1, since no chat is shown yet.
        assertEquals("-1", FakeServer.last("/user/7/chats").params.get("oldest_msg_time"));
        TextView name = row(home, 0).findViewById(R.id.user_comments_item_description_text_view);
        assertEquals("Ann3 Lee", name.getText().toString());
        assertEquals("Hi there", message(home, 0).getText().toString());
        // A last message that is only a post marker is summarized as "Post".
        assertEquals("Post", message(home, 1).getText().toString());

        row(home, 0).performClick();
        Intent next = nextStarted();
        assertEquals(ChatConversationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("com.braririx.android.data.bundle.EXTRA_PROFILE_ID", -1));
    }

    @Test
    public void scrollingDownLoadsOlderChatsThanTheOldestShown() {
        String[] chats = new String[20];
        for (int i = 0; i < 20; i++) {
            // Times fall by one per row, so the oldest of the 20 is 1700000100 - 19 = 1700000081.
            chats[i] = chat(10 + i, "Message " + i, 1700000100 - i);
        }
        FakeServer.reply("/user/7/chats", page(false, chats));
        HomeActivity home = openChatsTab();
        // Registered before row(home, 19), whose scroll to the last row fetches this older page.
        FakeServer.reply("/user/7/chats", page(true, chat(3, "Older", 1700000010), chat(4, "Oldest", 1700000005)));

        row(home, 19);

        assertEquals("1700000081", FakeServer.last("/user/7/chats").params.get("oldest_msg_time"));
        // The older page is appended after row 19, at positions 20 and 21.
        assertEquals("Older", message(home, 20).getText().toString());
        assertEquals("Oldest", message(home, 21).getText().toString());
    }

    @Test
    public void theNewConversationButtonSearchesPeople() {
        HomeActivity home = openChatsTab();

        home.findViewById(R.id.chat_new_conversation_fab).performClick();

        Intent next = nextStarted();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        // The search opens limited to the "user" query type.
        assertEquals("user", next.getStringExtra("com.braririx.android.data.bundle.EXTRA_SEARCH_QUERY_TYPE"));
    }

    @Test
    public void withoutAnAnswerTheTabIsEmpty() {
        // No /user/7/chats reply is registered, so the tab falls back to its EMPTY state.
        HomeActivity home = openChatsTab();

        MultiStateView states = home.findViewById(R.id.chat_multi_state_view);
        assertEquals(View.VISIBLE, states.getView(MultiStateView.ViewState.EMPTY).getVisibility());
    }

    @Test
    public void anUnreadChatIsHighlightedUntilItIsRead() {
        FakeServer.reply("/user/7/chats", page(true, chat(3, "Hi there", 1700000300)));
        HomeActivity home = openChatsTab();
        // Unread last messages take colorSecondary, so text colors are compared against it.
        int highlight = ContextCompat.getColor(app, R.color.colorSecondary);

        // A pushed message tracks its notification and broadcasts; the list reloads.
        NotificationUtils.addNotificationId(app, 3, 12);
        // With notification 12 recorded for user 3, the broadcast makes the list reload and
        // highlight that row.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.braririx.android.ACTION_CHAT_MESSAGE"));
        assertEquals(highlight, message(home, 0).getCurrentTextColor());

        // Reading the conversation forgets its notifications; the list reloads on return.
        controller.pause();
        // The conversation's own fetch goes to /chat/conversation, so the filter below counts only
        // the chats reloads.
        start(ChatConversationActivity.class, new Intent(app, ChatConversationActivity.class)
                .putExtra("com.braririx.android.data.bundle.EXTRA_PROFILE_ID", 3));
        controller.resume();
        assertNotEquals(highlight, message(home, 0).getCurrentTextColor());
        // At least three chats fetches are expected: the first load, the reload after the
        // broadcast and the one on resume.
        assertTrue(FakeServer.requests().stream().filter(r -> r.url.endsWith("/user/7/chats")).count() >= 3);
    }
}
