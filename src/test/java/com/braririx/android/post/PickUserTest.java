/*
 * Tests PickUserActivity for user 9. It lists people from the user's chats and can search users.
 * On a pick it either returns that user as its result or, when started with text shared from
 * another app, sends the text to that person and opens their chat. Both tests pick through
 * PostJobTest.pick, which taps a row and then the snackbar's Select.
 */
package com.braririx.android.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braririx.android.R;
import com.braririx.android.model.User;
import com.braririx.android.testing.FakeServer;
import com.braririx.android.ui.activity.ChatConversationActivity;
import com.braririx.android.ui.activity.PickUserActivity;

import org.junit.Test;

/** Pick a person to send to: from a search, or for text shared from another app. */
public class PickUserTest extends PostJobTest {

    /**
     * One chat, with user 30, so before any search row 0 is that user.
     */
    static final String CHATS = "{\"success\":true,\"end_paginating\":true,\"result\":[{\"user_id\":30,"
            + "\"name\":\"Cy\",\"surname\":\"Doe\",\"username\":\"cy\",\"message\":\"vibes_post_id:3\",\"time\":\"100\"}]}";

    @Test
    public void personIsFoundBySearch() {
        signIn(9, "bob");
        FakeServer.reply("/user/9/chats", CHATS);
        FakeServer.reply("/user/9/search", "{\"success\":true,\"result\":{\"artist\":{\"artists\":null},"
                + "\"by_user\":{\"users\":[{\"user_id\":31,\"username\":\"dee\",\"name\":\"Dee\",\"surname\":\"Fox\"}]},"
                + "\"by_track_name\":{\"tracks\":[]}}}");
        PickUserActivity picker = start(PickUserActivity.class);
        idle();
        // The search icon shows the field. The query "@dee" is sent without its "@", and the first
        // result row shows "@dee".
        picker.findViewById(R.id.pick_user_search_image_view).performClick();
        EditText search = picker.findViewById(R.id.pick_user_search_edit_text);
        assertEquals(View.VISIBLE, search.getVisibility());
        search.setText("@dee");
        idle();
        assertEquals("dee", FakeServer.last("/user/9/search").params.get("query"));
        RecyclerView list = picker.findViewById(R.id.pick_user_recycler_view);
        assertEquals("@dee", ((TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.user_comments_item_title_text_view)).getText().toString());
        pick(picker, 0);
        // The picked user (31) comes back under the full EXTRA_USER key of the result intent.
        assertEquals(31, shadowOf(picker).getResultIntent().<User>getParcelableExtra(EXTRA + "EXTRA_USER").getId());
    }

    @Test
    public void textSharedFromAnotherAppIsSentAndTheChatOpens() {
        signIn(9, "bob");
        FakeServer.reply("/user/9/chats", CHATS);
        FakeServer.reply("/chat/new-message", "{\"success\":true}");
        // A plain-text ACTION_SEND. Picking row 0 (user 30) posts the text as a chat message,
        // starts the chat with id 30 and finishes the picker.
        Intent share = new Intent(Intent.ACTION_SEND).setClass(app, PickUserActivity.class)
                .setType("text/plain").putExtra(Intent.EXTRA_TEXT, "listen to this");
        PickUserActivity picker = start(PickUserActivity.class, share);
        idle();
        pick(picker, 0);
        assertEquals("listen to this", FakeServer.last("/chat/new-message").params.get("message"));
        Intent chat = nextStarted();
        assertEquals(ChatConversationActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(30, chat.getIntExtra(EXTRA + "EXTRA_PROFILE_ID", -1));
        assertTrue(picker.isFinishing());
    }
}
