/*
 * Tests the comment list and comment box of PostActivity for post 5 against FakeServer replies
 * built by PostJobTest's post and comments. openPost opens the post as a feed row does and idles
 * so the post and comment fetches are answered. Tests then read rows through row, type or tap, and
 * check the requests sent, the toasts, the row count and the post's comment count.
 */
package com.braririx.android.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.braririx.android.R;
import com.braririx.android.testing.FakeServer;
import com.braririx.android.ui.activity.PostActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The comments of a post: read page by page, write one, remove one's own. */
public class CommentsTest extends PostJobTest {

    /**
     * The fetched post and the feed copy carry the same comment count, so the count text does not
     * change between them.
     */
    private PostActivity openPost(int comments) {
        FakeServer.reply("/post/5", post(0, comments, ""));
        PostActivity post = start(PostActivity.class, fromFeed(app, 0, comments));
        idle();
        return post;
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row that is not laid out, so this reads
     * only positions in view.
     */
    private static String row(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void commentsComePageByPageUnderThePostsCount() {
        signIn(9, "bob");
        // The reply claims two pages and answers every page request with the same two comments.
        // The list ends as Nice, Great, Nice, Great, and titles come out as "user" plus the user
        // id, here "user7".
        FakeServer.reply("/post/5/comments", comments(2, "1:7:Nice", "2:8:Great"));
        PostActivity post = openPost(3);
        RecyclerView list = post.findViewById(R.id.post_comments_recycler_view);
        // Page 1 (asked again when the server's copy of the post is bound), then, as the list's
        // end is in view, page 2 is appended.
        assertEquals("2", FakeServer.last("/post/5/comments").params.get("page"));
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Nice", row(list, 0, R.id.user_comments_item_description_text_view));
        assertEquals("user7", row(list, 0, R.id.user_comments_item_title_text_view));
        assertEquals("Great", row(list, 3, R.id.user_comments_item_description_text_view));
        // The post's count, not the last page's size.
        assertEquals("3 comments", text(post, R.id.post_comments_count_text_view));
    }

    @Test
    public void theRefetchedPostListsEachCommentOnce() {
        signIn(9, "bob");
        FakeServer.reply("/post/5", post(0, 3, ""));
        FakeServer.reply("/post/5/comments", comments(2, "1:7:Nice", "2:8:Great"));
        // As on a device: one task at a time, each result handled before the next task runs.
        List<Runnable> tasks = new ArrayList<>();
        // Each AsyncTask's background work is queued here instead of run. The loop runs the tasks
        // one at a time and idles after each, so each result is handled before the next task
        // starts.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        PostActivity post = start(PostActivity.class, fromFeed(app, 0, 3));
        while (!tasks.isEmpty()) {
            tasks.remove(0).run();
            idle();
        }
        RecyclerView list = post.findViewById(R.id.post_comments_recycler_view);
        // Page 1 and page 2 (the server gives the same two comments for each), in order.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Nice", row(list, 0, R.id.user_comments_item_description_text_view));
        assertEquals("Nice", row(list, 2, R.id.user_comments_item_description_text_view));
    }

    @Test
    public void writtenCommentIsPublishedAndThePostReloaded() {
        signIn(9, "bob");
        PostActivity post = openPost(0);
        EditText field = post.findViewById(R.id.post_comment_edit_text);
        View send = post.findViewById(R.id.post_comment_new_button_wrapper);
        // With the field empty, the send button is not clickable, and Done only shows the
        // insert_comment toast.
        assertFalse(send.isClickable());
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(post.getString(R.string.insert_comment), ShadowToast.getTextOfLatestToast());
        // No reply is queued for new-comment, so "Lost" is sent but fails with the error toast.
        field.setText("Lost");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertEquals("Lost", FakeServer.last("/post/5/new-comment").params.get("comment"));
        assertEquals(post.getString(R.string.error), ShadowToast.getTextOfLatestToast());

        // Replies for the next try: the comment is accepted, and the reloaded post and comment
        // page each hold one comment.
        FakeServer.reply("/post/5/new-comment", "{\"success\":true}");
        FakeServer.reply("/post/5", post(0, 1, ""));
        FakeServer.reply("/post/5/comments", comments(1, "4:9:Mine"));
        field.setText("Mine");
        assertTrue(send.isClickable());
        send.performClick();
        // The field is cleared on the click, before the server answers.
        assertEquals("", field.getText().toString());
        idle();
        FakeServer.Request request = FakeServer.last("/post/5/new-comment");
        assertEquals("post", request.method);
        assertEquals("9", request.params.get("user_id"));
        assertEquals("Mine", request.params.get("comment"));
        assertEquals(post.getString(R.string.comment_inserted), ShadowToast.getTextOfLatestToast());
        // The count and the list come from the reloaded post and comments, not from adding the
        // sent text to the old list.
        assertEquals("1 comment", text(post, R.id.post_comments_count_text_view));
        assertEquals(1, ((RecyclerView) post.findViewById(R.id.post_comments_recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void ownCommentCanBeRemoved() {
        signIn(9, "bob");
        // Signed in as user 9: comment 1 is user 7's and comment 2 is the viewer's own.
        FakeServer.reply("/post/5/comments", comments(1, "1:7:Theirs", "2:9:Mine"));
        PostActivity post = openPost(2);
        RecyclerView list = post.findViewById(R.id.post_comments_recycler_view);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // A tap on another user's comment opens no remove dialog.
        assertNull(post.getSupportFragmentManager().findFragmentByTag("remove_comment_dialog_fragment"));

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        DialogFragment dialog = (DialogFragment) post.getSupportFragmentManager().findFragmentByTag("remove_comment_dialog_fragment");
        // Replies are queued before the remove tap, so the removal and the reload that follows it
        // are answered. The removal is sent as a GET.
        FakeServer.reply("/comment/2/remove", "{\"success\":true}");
        FakeServer.reply("/post/5", post(0, 1, ""));
        FakeServer.reply("/post/5/comments", comments(1, "1:7:Theirs"));
        dialog.getDialog().findViewById(R.id.dialog_remove_comment_wrapper).performClick();
        idle();
        assertEquals("get", FakeServer.last("/comment/2/remove").method);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("1 comment", text(post, R.id.post_comments_count_text_view));
    }
}
