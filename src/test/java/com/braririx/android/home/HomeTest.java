/*
 * Robolectric tests drive HomeActivity through its bottom navigation, the back button, local
 * broadcasts and an activity result. They check the pager position, the selected tab, the badges,
 * the started intents and the toasts. Each test starts the activity and then acts through view
 * clicks or LocalBroadcastManager broadcasts. It then lets the main looper run with idle, runFor
 * or waitFor, so that posted work and FakeServer replies are handled before the assertions.
 * Replies are queued per path before the screen asks for them, and a null reply leaves the request
 * without an answer.
 */
package com.braririx.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.braririx.android.R;
import com.braririx.android.adapter2.HomePagerAdapter;
import com.braririx.android.data.prefs.PrefsStore;
import com.braririx.android.fragment.ChatsListFragment;
import com.braririx.android.fragment.ExploreFragment;
import com.braririx.android.fragment.FeedFragment;
import com.braririx.android.fragment.NotificationsFragment;
import com.braririx.android.fragment.ProfileFragment;
import com.braririx.android.model.Track;
import com.braririx.android.model.User;
import com.braririx.android.testing.FakeServer;
import com.braririx.android.ui.activity.HomeActivity;
import com.braririx.android.ui.activity.PickUserActivity;
import com.braririx.android.ui.activity.SearchActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.kennyc.view.MultiStateView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** HomeActivity: the tabs, their re-selection, the badges, the broadcasts and the track handed back to share. */
public class HomeTest extends HomeAppTest {

    /**
     * Full extra keys for a track and a user. They are the same strings as PostJobTest's EXTRA
     * prefix plus the key name, and the broadcasts and results below carry their values under
     * them.
     */
    private static final String EXTRA_TRACK = "com.braririx.android.data.bundle.EXTRA_TRACK";
    private static final String EXTRA_USER = "com.braririx.android.data.bundle.EXTRA_USER";

    private static BottomNavigationView nav(HomeActivity home) {
        return home.findViewById(R.id.home_bottom_navigation_view);
    }

    @Test
    public void bottomNavigationShowsEachTabsFragment() throws Exception {
        HomeActivity home = startHome();
        ViewPager pager = home.findViewById(R.id.home_view_pager);
        HomePagerAdapter pages = (HomePagerAdapter) pager.getAdapter();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(R.id.action_feed, nav(home).getSelectedItemId());

        // Parallel arrays: index i gives a tab, the pager position that tab must select and the
        // fragment class at that position. The feed comes last, so the loop also checks the way
        // back to position 0.
        int[] tabs = {R.id.action_explore, R.id.action_chats, R.id.action_notifications, R.id.action_profile, R.id.action_feed};
        int[] positions = {1, 2, 3, 4, 0};
        Class<?>[] fragments = {ExploreFragment.class, ChatsListFragment.class, NotificationsFragment.class, ProfileFragment.class, FeedFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            clickTab(home, tabs[i]);
            assertEquals(positions[i], pager.getCurrentItem());
            assertEquals(tabs[i], nav(home).getSelectedItemId());
            // isAdded shows that getItem hands back the fragment the pager attached, not a fresh
            // instance.
            Fragment shown = pages.getItem(positions[i]);
            assertEquals(fragments[i], shown.getClass());
            assertTrue(shown.isAdded());
        }

        // A tap while the pages are still changing is refused.
        home.findViewById(R.id.action_explore).performClick();
        // The second tap comes before the looper has run, while the pager is still moving to
        // Explore. After 1000 ms Explore stands, at position 1 and selected.
        home.findViewById(R.id.action_chats).performClick();
        runFor(1000);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(R.id.action_explore, nav(home).getSelectedItemId());
    }

    @Test
    public void backGoesToTheFeedThenLeavesTheApp() throws Exception {
        HomeActivity home = startHome();
        clickTab(home, R.id.action_chats);

        // From a tab other than the feed, the first back returns the pager to position 0 and
        // starts no activity.
        home.onBackPressed();
        runFor(1000);
        assertEquals(0, ((ViewPager) home.findViewById(R.id.home_view_pager)).getCurrentItem());
        assertEquals(R.id.action_feed, nav(home).getSelectedItemId());
        assertNull(nextStarted());

        // Once on the feed, back starts the launcher's home screen (ACTION_MAIN with
        // CATEGORY_HOME) instead of moving the pager.
        home.onBackPressed();
        Intent next = nextStarted();
        assertEquals(Intent.ACTION_MAIN, next.getAction());
        assertTrue(next.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void withoutStoredUserHomeCloses() {
        // With no "user_id" in PrefsStore, the activity finishes as soon as it starts and shows
        // the generic error toast.
        PrefsStore.getInstance().removeKey(app, "user_id");
        HomeActivity home = start(HomeActivity.class);
        assertTrue(home.isFinishing());
        assertEquals(app.getString(R.string.error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reselectingExploreAtTheTopOpensSearch() throws Exception {
        FakeServer.reply("/user/5/explore", "{\"success\":true,\"posts\":[" + group(7, "Ann", track(1, "Artist A")) + "]}");
        HomeActivity home = startHome();
        clickTab(home, R.id.action_explore);
        // The condition never holds, so waitFor only lets time pass for the explore reply to be
        // bound.
        waitFor(() -> false, 10);

        // Explore is already selected and its list is at the top, so this tap counts as a
        // reselection and starts SearchActivity.
        home.findViewById(R.id.action_explore).performClick();
        assertEquals(SearchActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aRecreatedHomeReachesThePagesItShows() throws Exception {
        FakeServer.reply("/user/5/explore", "{\"success\":true,\"posts\":[" + group(7, "Ann", track(1, "Artist A")) + "]}");
        // recreate replaces the first instance. The broadcast badge and the Explore reselection
        // below must both reach the fragments of the new instance.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().recreate().get();
        waitFor(() -> false, 10);

        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("com.braririx.android.ACTION_UPDATE_FEED"));
        idle();
        assertNotNull(nav(home).getBadge(R.id.action_feed));
        clickTab(home, R.id.action_explore);
        waitFor(() -> false, 10);
        home.findViewById(R.id.action_explore).performClick();
        assertEquals(SearchActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void reselectingChatsNotificationsOrProfileScrollsToTheTop() throws Exception {
        HomeActivity home = startHome();
        // Parallel arrays pairing each tab with the list that its reselection scrolls.
        int[] tabs = {R.id.action_chats, R.id.action_notifications};
        int[] lists = {R.id.chat_recycler_view, R.id.home_notifications_recycler_view};
        for (int i = 0; i < tabs.length; i++) {
            clickTab(home, tabs[i]);
            RecyclerView list = home.findViewById(lists[i]);
            assertFalse(list.getLayoutManager().isSmoothScrolling());
            home.findViewById(tabs[i]).performClick();
            // This is checked straight after the click, without running the looper, so the smooth
            // scroll is started by the click itself.
            assertTrue(list.getLayoutManager().isSmoothScrolling());
        }

        // The profile tab scrolls a NestedScrollView, not a RecyclerView, so it is checked by
        // scroll position instead.
        clickTab(home, R.id.action_profile);
        NestedScrollView profile = home.findViewById(R.id.profile_nested_scroll_view);
        // A long profile shown (the server's part is not this test's), so that there is room to scroll.
        ((MultiStateView) home.findViewById(R.id.profile_multi_state_view)).setViewState(MultiStateView.ViewState.CONTENT);
        // A minimum height of 5000 gives the content room to scroll to 300. The content state is
        // set first so the content view is the one shown.
        profile.getChildAt(0).setMinimumHeight(5000);
        profile.requestLayout();
        runFor(100);
        profile.scrollTo(0, 300);
        assertTrue(profile.getScrollY() > 0);
        home.findViewById(R.id.action_profile).performClick();
        // Lets the scroller's animation time pass before computeScroll applies its end position.
        runFor(1000);
        profile.computeScroll(); // what the next drawn frame runs; Robolectric draws none
        assertEquals(0, profile.getScrollY());
    }

    @Test
    public void chatsBadgeCountsSendersWithStoredNotifications() throws Exception {
        // A stored notification for user 8, who is not in the chats reply (only user 7 is), so at
        // start no sender counts and there is no badge.
        PrefsStore.getInstance().putString(app, "notifications_8", "31");
        FakeServer.reply("/user/5/chats", "{\"success\":true,\"end_paginating\":true,\"result\":[{\"user_id\":7,\"name\":\"Ann\","
                + "\"surname\":\"Lee\",\"username\":\"ann\",\"message\":\"hi\",\"time\":\"100\"}]}");
        HomeActivity home = startHome();
        assertNull(nav(home).getBadge(R.id.action_chats));

        // Each new chat message counts again.
        Intent message = new Intent("com.braririx.android.ACTION_CHAT_MESSAGE");
        // Now user 7, who is in the chats list, has a stored notification. The recount run on the
        // broadcast badges Chats but leaves the feed alone.
        PrefsStore.getInstance().putString(app, "notifications_7", "32");
        LocalBroadcastManager.getInstance(home).sendBroadcast(message);
        idle();
        assertNotNull(nav(home).getBadge(R.id.action_chats));
        assertNull(nav(home).getBadge(R.id.action_feed));

        // With no answer for the chats list, the recount finds no sender and the badge is removed.
        FakeServer.reply("/user/5/chats", null);
        LocalBroadcastManager.getInstance(home).sendBroadcast(message);
        idle();
        assertNull(nav(home).getBadge(R.id.action_chats));
    }

    @Test
    public void feedUpdateBadgesTheFeedAndReselectingReloadsIt() throws Exception {
        // The first feed page holds two groups.
        replyFeed(1, group(7, "Ann", track(1, "A")), group(8, "Bo", track(2, "B")));
        HomeActivity home = startHome();

        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("com.braririx.android.ACTION_UPDATE_FEED"));
        idle();
        assertNotNull(nav(home).getBadge(R.id.action_feed));

        // Reselecting the feed asks for page 1 again. The single-group reply replaces the list
        // rather than being appended (1 row, showing "Cy Lee"). The badge is cleared, and no
        // people dialog opens.
        replyFeed(1, group(9, "Cy", track(3, "C")));
        home.findViewById(R.id.action_feed).performClick();
        waitFor(() -> false, 10);
        assertNull(nav(home).getBadge(R.id.action_feed));
        assertEquals("1", FakeServer.last("/user/5/feed").params.get("page"));
        assertEquals(1, feedList(home).getAdapter().getItemCount());
        assertTrue(shownTexts(home).contains("Cy Lee"));
        assertNull(home.getSupportFragmentManager().findFragmentByTag("feed_people_dialog_fragment"));
    }

    @Test
    public void singlePostUpdateRebindsThatPost() throws Exception {
        replyFeed(1, group(7, "Ann", track(1, "A")));
        HomeActivity home = startHome();
        TextView comments = home.findViewById(R.id.home_feed_item_num_comments);
        // Waits until the first feed row is bound. Its count reads "1 comment" from the track's
        // JSON.
        waitFor(() -> comments.getText().length() > 0, 100);
        assertEquals("1 comment", comments.getText().toString());

        // The same track with its comment count set to 5, sent with its author on
        // ACTION_UPDATE_SINGLE_POST. The matching row must rebind to "5 comments" without a new
        // feed fetch.
        Track liked = Track.fromJson(new JSONObject(track(1, "A").replace("\"comments\":1", "\"comments\":5")));
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("com.braririx.android.ACTION_UPDATE_SINGLE_POST")
                .putExtra(EXTRA_TRACK, liked).putExtra(EXTRA_USER, new User(7, "ann", "Ann", "Lee")));
        waitFor(() -> comments.getText().toString().equals("5 comments"), 100);
        assertEquals("5 comments", comments.getText().toString());
    }

    @Test
    public void trackHandedBackWithAPickedUserIsSentToThem() throws Exception {
        HomeActivity home = startHome();
        Track track = Track.fromJson(new JSONObject(track(42, "A")));
        Intent pick = new Intent(home, PickUserActivity.class).putExtra(EXTRA_TRACK, track);
        Intent picked = new Intent().putExtra(EXTRA_USER, new User(7, "ann", "Ann", "Lee")).putExtra(EXTRA_TRACK, track);

        FakeServer.reply("/chat/new-message", "{\"success\":true}");
        // Request code 937 with a picker result carrying user 7 and track 42. HomeActivity posts a
        // chat message "vibes_post_id:42" to user 7 and toasts the user's full name.
        home.startActivityForResult(pick, 937);
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, picked);
        idle();
        FakeServer.Request sent = FakeServer.last("/chat/new-message");
        assertEquals("post", sent.method);
        assertEquals("7", sent.params.get("to_user_id"));
        assertEquals("vibes_post_id:42", sent.params.get("message"));
        assertEquals(app.getString(R.string.sent_to_name_surname, "Ann Lee"), ShadowToast.getTextOfLatestToast());

        // The same result with no answer from /chat/new-message ends in the error toast.
        FakeServer.reply("/chat/new-message", null);
        home.startActivityForResult(pick, 937);
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, picked);
        idle();
        assertEquals(app.getString(R.string.error), ShadowToast.getTextOfLatestToast());
    }
}
