/*
 * Exercises the home feed under Robolectric with server replies built by HomeAppTest: each test
 * registers a feed answer with replyFeed, starts HomeActivity, and waits with the looper-pumping
 * waitFor until the nested lists bind. The outer feed list holds one page per followed user, or an
 * intro card when there is nothing to show, and each page holds an inner list of that user's
 * posts; postOf and shownText reach into both. Tests click views and read the intents nextStarted
 * returns, inspect FakeServer's recorded requests for paging and likes, and bind adapter holders
 * by hand to check reuse. DarkFilterSpy replaces BitmapUtils to watch dark-mode artwork, and the
 * last test calls the count and time formatters directly.
 */
package com.braririx.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.braririx.android.R;
import com.braririx.android.data.prefs.PrefsStore;
import com.braririx.android.model.Track;
import com.braririx.android.model.User;
import com.braririx.android.testing.FakeServer;
import com.braririx.android.ui.activity.HomeActivity;
import com.braririx.android.ui.activity.LikersActivity;
import com.braririx.android.ui.activity.ListenersActivity;
import com.braririx.android.ui.activity.OpenPlayerActivity;
import com.braririx.android.ui.activity.PostActivity;
import com.braririx.android.ui.activity.SearchActivity;
import com.braririx.android.util.BitmapUtils;
import com.braririx.android.util.CountFormatter;
import com.braririx.android.util.TimeFormatter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The feed: its pages, the intro card, the jump sheet and what a post's page offers. */
public class FeedTest extends HomeAppTest {

    /**
     * Prefix of every intent extra key the screens use, as in SearchTest. It is joined with names
     * such as EXTRA_TRACK.
     */
    private static final String EXTRA = "com.braririx.android.data.bundle.";

    /** The first post page of the feed's page at the position, once its artwork has loaded. */
    private static View postOf(HomeActivity home, int position) throws InterruptedException {
        RecyclerView feed = feedList(home);
        // Waits up to 150 rounds of about 30 ms each. findViewById on the page searches its whole
        // subtree, so a non-empty title means the inner post list has bound its first post.
        waitFor(() -> {
            RecyclerView.ViewHolder page = feed.findViewHolderForAdapterPosition(position);
            TextView title = page == null ? null : page.itemView.findViewById(R.id.home_feed_item_track_title);
            return title != null && title.getText().length() > 0;
        }, 150);
        // The inner list of the user's posts; child 0 is the first post row.
        RecyclerView posts = feed.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.home_feed_item_recycler_view);
        return posts.getChildAt(0);
    }

    private static String shownText(View view, int id) {
        TextView textView = view.findViewById(id);
        // A hidden view (INVISIBLE or GONE) reads as null, so assertNull checks that a label is
        // not shown.
        return textView.getVisibility() == View.VISIBLE ? textView.getText().toString() : null;
    }

    /** Pulls to refresh (the listener the swipe gesture calls). */
    private static void pullToRefresh(HomeActivity home) {
        SwipeRefreshLayout swipe = home.findViewById(R.id.home_feed_swipe_refresh_layout);
        pullToRefresh(swipe);
    }

    private static List<String> feedPages() {
        // Collects the page parameter of each feed request in the order sent. A start, a refresh
        // and one more-page load therefore read as 1, 1, 2.
        List<String> pages = new ArrayList<>();
        for (FakeServer.Request request : FakeServer.requests()) {
            if (request.url.endsWith("/user/5/feed")) {
                pages.add(request.params.get("page"));
            }
        }
        return pages;
    }

    @Test
    public void firstPageShowsOnePagePerFollowedUser() throws Exception {
        // One page in total, with two followed users and one post each.
        replyFeed(1, group(7, "Ann", track(1, "Artist A")), group(8, "Bo", track(2, "B")));
        HomeActivity home = startHome();
        View post = postOf(home, 0);

        assertEquals("get", FakeServer.last("/user/5/feed").method);
        // One outer item per group in the reply.
        assertEquals(2, feedList(home).getAdapter().getItemCount());
        View page = feedList(home).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Ann Lee", shownText(page, R.id.home_feed_item_name_surname));
        assertEquals("@ann", shownText(page, R.id.home_feed_item_username));
        assertEquals("Song 1", shownText(post, R.id.home_feed_item_track_title));
        assertEquals("Artist A", shownText(post, R.id.home_feed_item_artist));
        assertEquals("1 comment", shownText(post, R.id.home_feed_item_num_comments));
        // track() sends listen_count 3 but num_of_users_who_listened_preview 4, and the label
        // shows 4 plays, so the label is taken from the latter.
        assertEquals("4 plays", shownText(post, R.id.home_feed_item_num_plays));
        // Likes are counted only on one's own posts.
        assertNull(shownText(post, R.id.home_feed_item_num_likes));
    }

    @Test
    public void aPostWhoseArtworkFailsStillShowsItsSong() throws Exception {
        // The artwork path is swapped for one that does not load. The title must still appear, and
        // that title is also what postOf waits for.
        replyFeed(1, group(7, "Ann", track(1, "Artist A").replace(artworkPath, "/missing.png")));
        View post = postOf(startHome(), 0);
        assertEquals("Song 1", shownText(post, R.id.home_feed_item_track_title));
    }

    @Test
    public void nothingToShowGivesTheIntroCardWhichSearchesPeople() throws Exception {
        // No feed reply is registered, so the list holds a single item of view type 0 (the intro
        // card) with its background image set.
        HomeActivity home = startHome();
        assertEquals(1, feedList(home).getAdapter().getItemCount());
        assertEquals(0, feedList(home).getAdapter().getItemViewType(0));
        assertNotNull(((ImageView) home.findViewById(R.id.home_feed_item_intro_background_image_view)).getDrawable());

        home.findViewById(R.id.home_feed_item_intro_search_people_button).performClick();
        Intent search = nextStarted();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        // The intro's button starts the search screen on the people kind, user.
        assertEquals("user", search.getStringExtra(EXTRA + "EXTRA_SEARCH_QUERY_TYPE"));
    }

    @Test
    public void refreshStartsOverAndScrollingLoadsTheNextPage() throws Exception {
        HomeActivity home = startHome();
        assertEquals(1, feedList(home).getAdapter().getItemCount());

        // The reply reports two pages in total. The refresh asks for page 1 again, then the reply
        // is swapped to a single group, so the page-2 request that follows adds one item: 2 + 1 =
        // 3.
        replyFeed(2, group(7, "Ann", track(1, "A")), group(8, "Bo", track(2, "B")));
        pullToRefresh(home);
        replyFeed(2, group(9, "Cy", track(3, "C")));
        waitFor(() -> feedList(home).getAdapter().getItemCount() == 3, 50);

        assertEquals(3, feedList(home).getAdapter().getItemCount());
        // View type 1 at position 0 shows the intro card is gone once real pages arrive.
        assertEquals(1, feedList(home).getAdapter().getItemViewType(0));
        assertEquals(List.of("1", "1", "2"), feedPages());
    }

    @Test
    public void emptyLaterPageAddsNoIntroCardAndTheJumpSheetStillOpens() throws Exception {
        HomeActivity home = startHome();
        replyFeed(2, group(7, "Ann", track(1, "A")), group(8, "Bo", track(2, "B")));
        pullToRefresh(home);
        // Page 2 comes back with no groups. The list keeps its 2 items and gains no intro card,
        // yet three requests were made.
        replyFeed(2);
        waitFor(() -> feedPages().size() == 3, 50);

        assertEquals(List.of("1", "1", "2"), feedPages());
        assertEquals(2, feedList(home).getAdapter().getItemCount());
        // action_feed opens the jump sheet, which lists one person per loaded page, here 2.
        home.findViewById(R.id.action_feed).performClick();
        idle();
        DialogFragment sheet = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("feed_people_dialog_fragment");
        RecyclerView people = sheet.getDialog().findViewById(R.id.feed_people_list_recycler_view);
        assertEquals(2, people.getAdapter().getItemCount());
    }

    @Test
    public void jumpSheetScrollsToThePersonPicked() throws Exception {
        replyFeed(1, group(7, "Ann", track(1, "A")), group(8, "Bo", track(2, "B")));
        HomeActivity home = startHome();
        home.findViewById(R.id.action_feed).performClick();
        idle();

        DialogFragment sheet = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("feed_people_dialog_fragment");
        RecyclerView people = sheet.getDialog().findViewById(R.id.feed_people_list_recycler_view);
        // Child 1 is the second group. group() builds the username by lowercasing the name, and
        // its surname is always Lee.
        View bo = people.getChildAt(1);
        assertEquals("Bo Lee", shownText(bo, R.id.item_feed_people_title_text_view));
        assertEquals("@bo", shownText(bo, R.id.item_feed_people_description_text_view));

        bo.performClick();
        // The pick scrolls the feed and closes the sheet. Two seconds lets the scroll settle, so
        // the picked page is the first fully visible item, position 1.
        runFor(2000);
        assertFalse(sheet.isAdded());
        assertEquals(1, ((LinearLayoutManager) feedList(home).getLayoutManager()).findFirstCompletelyVisibleItemPosition());
    }

    @Test
    public void jumpSheetRecreatedByARotationClosesOnAPick() throws Exception {
        replyFeed(1, group(7, "Ann", track(1, "A")), group(8, "Bo", track(2, "B")));
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        // A condition that never holds makes waitFor a fixed wait of 10 rounds, about 300 ms, for
        // the feed to load.
        waitFor(() -> false, 10);
        controller.get().findViewById(R.id.action_feed).performClick();
        idle();

        // Rebuilds the activity with the sheet open. The sheet looked up below is the one the
        // fragment manager restored, not the one opened above.
        controller.recreate();
        waitFor(() -> false, 10);
        DialogFragment sheet = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("feed_people_dialog_fragment");
        RecyclerView people = sheet.getDialog().findViewById(R.id.feed_people_list_recycler_view);
        people.getChildAt(1).performClick();
        runFor(2000);
        assertFalse(sheet.isAdded());
    }

    @Test
    public void postOpensThePostThePlayerTheArtistSearchAndTheShareSheet() throws Exception {
        // The second post has two artists; it is used at the end of the test.
        replyFeed(1, group(7, "Ann", track(1, "Artist A"), track(2, "A, B")));
        HomeActivity home = startHome();
        View post = postOf(home, 0);

        // The artwork opens the post with the Track and its owner, user 7, as parcelable extras;
        // the play button then opens the player with the same Track.
        post.findViewById(R.id.home_feed_item_artwork_background).performClick();
        Intent open = nextStarted();
        assertEquals(PostActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, ((Track) open.getParcelableExtra(EXTRA + "EXTRA_TRACK")).getPostId());
        assertEquals(7, ((User) open.getParcelableExtra(EXTRA + "EXTRA_USER")).getId());

        post.findViewById(R.id.home_feed_item_play_on_player_button).performClick();
        Intent play = nextStarted();
        assertEquals(OpenPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(1, ((Track) play.getParcelableExtra(EXTRA + "EXTRA_TRACK")).getPostId());

        // A single artist name opens the search screen on the artist kind, matching what
        // SearchTest's handed-in query test expects.
        post.findViewById(R.id.home_feed_item_artist).performClick();
        Intent search = nextStarted();
        assertEquals("Artist A", search.getStringExtra(EXTRA + "EXTRA_SEARCH_QUERY"));
        assertEquals("artist", search.getStringExtra(EXTRA + "EXTRA_SEARCH_QUERY_TYPE"));

        post.findViewById(R.id.home_feed_item_share_wrapper).performClick();
        // Lets the share dialog's transaction commit before it is looked up.
        idle();
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("share_post_dialog_fragment"));

        // Several artists are no one artist to search for.
        RecyclerView posts = feedList(home).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.home_feed_item_recycler_view);
        // The second post is off screen, so the inner list is scrolled and the wait lasts until
        // its row is bound with A, B.
        posts.scrollToPosition(1);
        waitFor(() -> posts.findViewHolderForAdapterPosition(1) != null
                && "A, B".equals(shownText(posts.findViewHolderForAdapterPosition(1).itemView, R.id.home_feed_item_artist)), 150);
        posts.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.home_feed_item_artist).performClick();
        assertNull(nextStarted());
    }

    @Test
    public void ownPostOffersLikersAndListenersAndLikesFlip() throws Exception {
        // Group user 5 is the signed-in user. That makes this an own post, which shows the like
        // count, 2 from track().
        replyFeed(1, group(5, "Me", track(1, "A")));
        HomeActivity home = startHome();
        View post = postOf(home, 0);
        assertEquals("2 likes", shownText(post, R.id.home_feed_item_num_likes));

        // Both counts can be tapped on one's own post, and each passes the post_id, 1.
        post.findViewById(R.id.home_feed_item_num_likes).performClick();
        Intent likers = nextStarted();
        assertEquals(LikersActivity.class.getName(), likers.getComponent().getClassName());
        assertEquals(1, likers.getIntExtra(EXTRA + "EXTRA_POST_ID", 0));
        post.findViewById(R.id.home_feed_item_num_plays).performClick();
        Intent listeners = nextStarted();
        assertEquals(ListenersActivity.class.getName(), listeners.getComponent().getClassName());
        assertEquals(1, listeners.getIntExtra(EXTRA + "EXTRA_POST_ID", 0));

        View like = post.findViewById(R.id.home_feed_item_likes_wrapper);
        ImageView icon = post.findViewById(R.id.home_feed_item_likes_image_view);
        // The reply says liked. The click must POST must_like=true, raise the count to 3, switch
        // to the filled icon and enable the button again.
        FakeServer.reply("/like/1", "{\"success\":true,\"result\":{\"like\":true}}");
        like.performClick();
        waitFor(() -> "3 likes".equals(shownText(post, R.id.home_feed_item_num_likes)), 150);
        FakeServer.Request request = FakeServer.last("/like/1");
        assertEquals("post", request.method);
        assertEquals("true", request.params.get("must_like"));
        assertEquals("3 likes", shownText(post, R.id.home_feed_item_num_likes));
        assertEquals(R.drawable.ic_like, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertTrue(like.isEnabled());

        // Unliking with no answer from the server still flips back and frees the button.
        FakeServer.reply("/like/1", null);
        // The post is now liked, so this click sends must_like=false, and the count returns to 2
        // with the outline icon.
        like.performClick();
        waitFor(() -> "2 likes".equals(shownText(post, R.id.home_feed_item_num_likes)), 150);
        assertEquals("false", FakeServer.last("/like/1").params.get("must_like"));
        assertEquals("2 likes", shownText(post, R.id.home_feed_item_num_likes));
        assertEquals(R.drawable.ic_like_outline, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertTrue(like.isEnabled());
    }

    /** Records the artwork handed to the darkening; draws nothing (Robolectric's legacy canvas would not). */
    @Implements(BitmapUtils.class)
    public static class DarkFilterSpy {
        /**
         * These lists are static, so they are shared across tests; the dark-mode test clears both
         * before use.
         */
        static final List<Bitmap> given = new ArrayList<>();
        static final List<Bitmap> returned = new ArrayList<>();

        @Implementation
        protected static Bitmap applyDarkFilter(Bitmap bitmap) {
            given.add(bitmap);
            // A mutable ARGB_8888 copy is returned so the test can tell by identity that the
            // bitmap shown is the filter's result.
            returned.add(bitmap.copy(Bitmap.Config.ARGB_8888, true));
            return returned.get(returned.size() - 1);
        }
    }

    private static Bitmap artworkShown(View post) {
        // Throws ClassCastException if the artwork view holds anything other than a
        // BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) post.findViewById(R.id.home_feed_item_artwork_background)).getDrawable()).getBitmap();
    }

    /**
     * instrumentedPackages lets Robolectric apply DarkFilterSpy to the app's own BitmapUtils
     * class.
     */
    @Test
    @Config(shadows = DarkFilterSpy.class, instrumentedPackages = "com.braririx.android.util")
    public void artworkColoursThePostAndIsDarkenedInDarkMode() throws Exception {
        // Clears whatever earlier tests recorded in the static lists.
        DarkFilterSpy.given.clear();
        DarkFilterSpy.returned.clear();
        replyFeed(1, group(7, "Ann", track(1, "A")));
        View post = postOf(startHome(), 0);
        // In light mode the pixel at (2, 2) is the artwork's own colour, and the filter is never
        // called.
        assertEquals(ARTWORK_COLOR, artworkShown(post).getPixel(2, 2));
        assertTrue(DarkFilterSpy.given.isEmpty());
        // Dark title text over a light artwork.
        assertTrue(ColorUtils.calculateLuminance(((TextView) post.findViewById(R.id.home_feed_item_track_title)).getCurrentTextColor()) < 0.5);

        // With dark_mode set, a freshly started home passes the original artwork to the filter
        // once and shows exactly the bitmap the filter returned.
        PrefsStore.getInstance().putString(app, "dark_mode", "true");
        View darkPost = postOf(startHome(), 0);
        assertEquals(1, DarkFilterSpy.given.size());
        assertEquals(ARTWORK_COLOR, DarkFilterSpy.given.get(0).getPixel(2, 2));
        assertSame(DarkFilterSpy.returned.get(0), artworkShown(darkPost));
    }

    @Test
    public void recycledPageWithSeveralSongsShowsItsDots() throws Exception {
        replyFeed(1, group(7, "Ann", track(1, "A")), group(8, "Bo", track(2, "B"), track(3, "C")));
        HomeActivity home = startHome();
        RecyclerView feed = feedList(home);
        // The adapter is cast to a raw holder type so that holders can be created and bound by
        // hand.
        RecyclerView.Adapter<RecyclerView.ViewHolder> pages = (RecyclerView.Adapter<RecyclerView.ViewHolder>) feed.getAdapter();

        // View type 1 is a user's page. Binding the same holder first to a one-post page and then
        // to a two-post page checks that the dots are hidden and then shown again on reuse.
        RecyclerView.ViewHolder holder = pages.createViewHolder(feed, 1);
        View dots = holder.itemView.findViewById(R.id.home_feed_scroll_indicator);
        pages.bindViewHolder(holder, 0);
        assertEquals(View.GONE, dots.getVisibility());
        pages.bindViewHolder(holder, 1);
        assertEquals(View.VISIBLE, dots.getVisibility());
    }

    @Test
    public void aReusedPageDropsThePreviousOwnersPicture() throws Exception {
        replyFeed(1, group(7, "Ann", track(1, "A")), group(8, "Bo", track(2, "B")));
        RecyclerView feed = feedList(startHome());
        RecyclerView.Adapter<RecyclerView.ViewHolder> pages = (RecyclerView.Adapter<RecyclerView.ViewHolder>) feed.getAdapter();
        RecyclerView.ViewHolder holder = pages.createViewHolder(feed, 1);
        ImageView picture = holder.itemView.findViewById(R.id.home_feed_item_profile_pic);
        pages.bindViewHolder(holder, 0);
        // After the holder is bound to the first user, a loaded picture is set by hand. Rebinding
        // it to the second user must reset the image to default_profile_pic rather than keep the
        // first user's picture.
        picture.setImageBitmap(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888)); // Ann's, once loaded

        pages.bindViewHolder(holder, 1);
        assertEquals(R.drawable.default_profile_pic, shadowOf(picture.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aLateArtworkOfThePostARowShowedBeforeChangesNothing() throws Exception {
        // late.png does not exist when the feed loads, so the second post's artwork cannot load
        // until the file is copied in after the first post shows.
        File late = new File(app.getCacheDir(), "late.png");
        replyFeed(1, group(7, "Ann", track(1, "A"), track(2, "B").replace(artworkPath, late.getPath())));
        View post = postOf(startHome(), 0);
        Files.copy(new File(artworkPath).toPath(), late.toPath());
        RecyclerView posts = (RecyclerView) post.getParent();
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) posts.getAdapter();
        // A fresh row of the inner post list, bound by hand below.
        RecyclerView.ViewHolder row = adapter.createViewHolder(posts, 0);

        adapter.bindViewHolder(row, 1); // its artwork is still loading when the row is reused
        // The row is rebound to post 1 while post 2's artwork is still pending. The wait for Song
        // 2 is expected to use all 100 rounds (about 3 s), and the title must still read Song 1.
        adapter.bindViewHolder(row, 0);
        waitFor(() -> "Song 2".equals(shownText(row.itemView, R.id.home_feed_item_track_title)), 100);
        assertEquals("Song 1", shownText(row.itemView, R.id.home_feed_item_track_title));
    }

    @Test
    public void countsAndTimesReadAsTheFeedShowsThem() {
        // Counts under 1,000 print unchanged. From 1,000 on they shorten with one decimal, so
        // 1,234 gives 1.2k, but 12,345 gives 12k; a negative count keeps its sign.
        assertEquals("999", CountFormatter.formatCount(999));
        assertEquals("1k", CountFormatter.formatCount(1_000));
        assertEquals("1.2k", CountFormatter.formatCount(1_234));
        assertEquals("12k", CountFormatter.formatCount(12_345));
        assertEquals("1.5M", CountFormatter.formatCount(1_500_000));
        assertEquals("-1.2k", CountFormatter.formatCount(-1_234));

        // formatTimeAgo takes milliseconds and rounds down: 999 gives now, 119,999 gives 1m, and
        // 90,000,000 (25 h) gives 1d.
        assertEquals("now", TimeFormatter.formatTimeAgo(999));
        assertEquals("5s ago", TimeFormatter.formatTimeAgo(5_000));
        assertEquals("1m ago", TimeFormatter.formatTimeAgo(119_999));
        assertEquals("2h ago", TimeFormatter.formatTimeAgo(2 * 3_600_000));
        assertEquals("1d ago", TimeFormatter.formatTimeAgo(90_000_000));

        // formatRelativeTime takes a timestamp and measures it against the current time: 30 s back
        // gives the less-than-a-minute string, and 5 minutes back gives 5 min. ago.
        long now = System.currentTimeMillis();
        assertEquals(app.getString(R.string.less_than_a_min_ago), TimeFormatter.formatRelativeTime(app, now - 30_000));
        assertEquals("5 min. ago", TimeFormatter.formatRelativeTime(app, now - 5 * 60_000).toString());
    }
}
