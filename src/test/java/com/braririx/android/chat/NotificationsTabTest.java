/*
 * Drives the notifications tab of HomeActivity for signed-in user 7 against FakeServer
 * /user/7/notifications pages, which count from 1 and report the total in pages. The builders make
 * like, comment and follow entries. row scrolls a position into view so its holder exists, and
 * scrolling to the last row fetches the next page while pages remain. The tests check row titles
 * and click targets, paging, an empty later page and the empty state.
 */
package com.braririx.android.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braririx.android.R;
import com.braririx.android.model.Track;
import com.braririx.android.testing.AppTest;
import com.braririx.android.testing.FakeServer;
import com.braririx.android.ui.activity.HomeActivity;
import com.braririx.android.ui.activity.PostActivity;
import com.braririx.android.ui.activity.ProfileActivity;
import com.kennyc.view.MultiStateView;

import org.junit.Test;

/** The notifications tab of the home screen: pages of likes, comments and follows, each opening its screen. */
public class NotificationsTabTest extends AppTest {

    private static String entry(String type, int userId, int postId) {
        // A postId of 0 marks an entry with no post, such as a follow; otherwise the track is
        // named Song<postId> by Band.
        String track = postId == 0 ? "" : ",\"post_id\":" + postId + ",\"track_id\":\"t" + postId + "\",\"listen_time\":\"null\",\"track_name\":\"Song"
                + postId + "\",\"track_artist\":\"Band\",\"likes_count\":2,\"track_youtube_url\":\"\",\"comments_count\":1";
        return "{\"type\":\"" + type + "\",\"action_time\":1700000000,\"user_id\":" + userId + ",\"user_username\":\"ann" + userId
                + "\",\"user_name\":\"Ann" + userId + "\",\"user_surname\":\"Lee\"" + track + "}";
    }

    /**
     * pages is the total number of pages reported, and success is always true here.
     */
    private static String page(int pages, String... entries) {
        return "{\"success\":true,\"pages\":" + pages + ",\"result\":[" + String.join(",", entries) + "]}";
    }

    private HomeActivity openNotificationsTab() {
        signIn(7, "bob");
        HomeActivity home = start(HomeActivity.class);
        home.findViewById(R.id.action_notifications).performClick();
        // The wait lets the first page's fetch answer before the rows are read.
        runFor(2000);
        return home;
    }

    /** A first page of 20 follows, of 2 pages. */
    private static String fullFirstPage() {
        // Users 10 to 29 follow; with pages set to 2, one more page remains after this first one.
        String[] entries = new String[20];
        for (int i = 0; i < 20; i++) {
            entries[i] = entry("follow", 10 + i, 0);
        }
        return page(2, entries);
    }

    private static View row(HomeActivity home, int position) {
        RecyclerView list = home.findViewById(R.id.home_notifications_recycler_view);
        list.scrollToPosition(position);
        runFor(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.user_likes_item_title_text_view)).getText().toString();
    }

    @Test
    public void rowsTellWhatHappenedAndOpenThePostOrTheProfile() {
        FakeServer.reply("/user/7/notifications", page(1, entry("like", 3, 42), entry("comment", 4, 43), entry("follow", 5, 0)));
        HomeActivity home = openNotificationsTab();

        // Pages are requested counting from 1.
        assertEquals("1", FakeServer.last("/user/7/notifications").params.get("page"));
        // Titles join the user's name with the action and, for likes and comments, the track name
        // and artist.
        assertEquals("Ann3 Lee liked your post Song42 by Band", title(row(home, 0)));
        assertEquals("Ann4 Lee commented on your post Song43 by Band", title(row(home, 1)));
        assertEquals("Ann5 Lee started following you", title(row(home, 2)));

        // A comment row opens its post, a follow row opens the follower's profile, and the avatar
        // of a like row opens the liker's profile.
        row(home, 1).performClick();
        Intent post = nextStarted();
        assertEquals(PostActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(43, ((Track) post.getParcelableExtra("com.braririx.android.data.bundle.EXTRA_TRACK")).getPostId());

        row(home, 2).performClick();
        Intent profile = nextStarted();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(5, profile.getIntExtra("com.braririx.android.data.bundle.EXTRA_PROFILE_ID", -1));

        row(home, 0).findViewById(R.id.user_likes_item_image_view).performClick();
        assertEquals(3, nextStarted().getIntExtra("com.braririx.android.data.bundle.EXTRA_PROFILE_ID", -1));
    }

    @Test
    public void scrollingDownLoadsTheNextPage() {
        FakeServer.reply("/user/7/notifications", fullFirstPage());
        HomeActivity home = openNotificationsTab();
        FakeServer.reply("/user/7/notifications", page(2, entry("like", 3, 42)));

        // Scrolling to the last of the 20 rows fetches page 2, whose entry lands at position 20.
        row(home, 19);

        assertEquals("2", FakeServer.last("/user/7/notifications").params.get("page"));
        assertEquals("Ann3 Lee liked your post Song42 by Band", title(row(home, 20)));
    }

    @Test
    public void anEmptyLaterPageKeepsTheListShown() {
        FakeServer.reply("/user/7/notifications", fullFirstPage());
        HomeActivity home = openNotificationsTab();
        // Page 2 comes back with no entries.
        FakeServer.reply("/user/7/notifications", page(2));

        row(home, 19);

        assertEquals("2", FakeServer.last("/user/7/notifications").params.get("page"));
        MultiStateView states = home.findViewById(R.id.home_notifications_multi_state_view);
        // The list stays in CONTENT rather than switching to EMPTY, because the first page's rows
        // remain.
        assertEquals(View.VISIBLE, states.getView(MultiStateView.ViewState.CONTENT).getVisibility());
    }

    @Test
    public void withoutAnAnswerTheTabIsEmpty() {
        HomeActivity home = openNotificationsTab();

        MultiStateView states = home.findViewById(R.id.home_notifications_multi_state_view);
        // With no reply registered, the fetch still goes out and the tab shows EMPTY.
        assertEquals(View.VISIBLE, states.getView(MultiStateView.ViewState.EMPTY).getVisibility());
        assertTrue(FakeServer.last("/user/7/notifications") != null);
    }
}
