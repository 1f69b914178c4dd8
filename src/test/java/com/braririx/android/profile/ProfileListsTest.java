/*
 * Covers the screens a profile leads to: all shared songs, followers, following, followed artists
 * and hidden posts. Paged lists open through openPaged, which answers the first page before the
 * screen is shown and gives a chosen body, here always null, to the next-page request the short
 * list makes. rowsKept then checks that the rows stay and the empty view stays hidden. Rows are
 * clicked and the next started intent is checked for the screen and id it opens. ArtistTest reuses
 * openPaged and rowsKept.
 */
package com.braririx.android.profile;

import static com.braririx.android.profile.ProfileData.EXTRA;
import static com.braririx.android.profile.ProfileData.choose;
import static com.braririx.android.profile.ProfileData.profile;
import static com.braririx.android.profile.ProfileData.songs;
import static com.braririx.android.profile.ProfileData.users;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braririx.android.R;
import com.braririx.android.model.User;
import com.braririx.android.testing.AppTest;
import com.braririx.android.testing.FakeServer;
import com.braririx.android.ui.activity.ArtistActivity;
import com.braririx.android.ui.activity.CompleteTracksListActivity;
import com.braririx.android.ui.activity.FollowersListActivity;
import com.braririx.android.ui.activity.FollowingListActivity;
import com.braririx.android.ui.activity.HiddenPostsActivity;
import com.braririx.android.ui.activity.PostActivity;
import com.braririx.android.ui.activity.ProfileActivity;
import com.braririx.android.ui.activity.UserArtistsListActivity;
import com.kennyc.view.MultiStateView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The lists a profile opens: page by page, rows opening a post, profile or artist. */
public class ProfileListsTest extends AppTest {

    @Before
    public void forgetOtherTestsRequests() {
        // User 1 is the viewer; the followers test relies on this to allow profile 1 and refuse
        // profile 7.
        signIn(1, "me");
    }

    /**
     * Opens a list screen whose first page arrives before it is shown; once shown, its short list
     * asks for the next page, which gets the body given (null: no answer).
     */
    static <T extends Activity> T openPaged(Class<T> screen, Intent intent, String path, String firstPage, String nextPage) {
        // Set before create, which is where the first page is requested.
        FakeServer.reply(path, firstPage);
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).create();
        // Set after create and before the screen is shown, so the next-page request, made once the
        // list is laid out, gets this body.
        FakeServer.reply(path, nextPage);
        // Runs the rest of the lifecycle up to visible, where the list is laid out.
        return controller.start().postCreate(null).resume().visible().get();
    }

    static Intent withProfile(Class<?> screen, int id) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(EXTRA + "EXTRA_PROFILE_ID", id);
    }

    /** After a page that got no answer, the rows already shown stay. */
    static RecyclerView rowsKept(Activity screen, int stateId, int listId, int rows) {
        MultiStateView state = screen.findViewById(stateId);
        // A next page with no answer must not switch the screen to its empty view.
        assertEquals(View.GONE, state.getView(MultiStateView.ViewState.EMPTY).getVisibility());
        RecyclerView list = screen.findViewById(listId);
        assertEquals(rows, list.getAdapter().getItemCount());
        return list;
    }

    private static String nameIn(RecyclerView list, int row, int textId) {
        // Reads a text from a laid-out row, so that row must be on screen.
        return ((TextView) list.getChildAt(row).findViewById(textId)).getText().toString();
    }

    @Test
    public void allSongsPageByPage() {
        FakeServer.reply("/user/7", profile(false, false, songs(1, 2)));
        CompleteTracksListActivity screen = start(CompleteTracksListActivity.class, new Intent(app, CompleteTracksListActivity.class)
                .putExtra(EXTRA + "EXTRA_USER", new User(7, "ann", "Ann", "Lee")));

        assertTrue(shownTexts(screen).contains("Songs shared by @ann"));
        // The profile says it has 2 pages, and the last request asked for page 2. The same body
        // answers both pages, so its two songs show twice, making 4 rows.
        assertEquals("2", FakeServer.last("/user/7").params.get("page"));
        RecyclerView list = screen.findViewById(R.id.complete_tracks_list_recycler_view);
        assertEquals(4, list.getAdapter().getItemCount());
        // The row's more button is hidden on this screen.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.profile_chronological_order_songs_more_image).getVisibility());
        list.getChildAt(1).performClick();
        Intent post = nextStarted();
        assertEquals(PostActivity.class.getName(), post.getComponent().getClassName());
        // The post screen gets the profile's user, id 7.
        assertEquals(7, post.<User>getParcelableExtra(EXTRA + "EXTRA_USER").getId());
    }

    @Test
    public void aRecycledSongRowDropsTheLastSongsPlays() {
        FakeServer.reply("/user/7", profile(false, false, songs(1, 2)));
        CompleteTracksListActivity screen = start(CompleteTracksListActivity.class, new Intent(app, CompleteTracksListActivity.class)
                .putExtra(EXTRA + "EXTRA_USER", new User(7, "ann", "Ann", "Lee")));
        RecyclerView list = screen.findViewById(R.id.complete_tracks_list_recycler_view);
        // Takes the holder of the first laid-out row so it can be bound again by hand.
        RecyclerView.ViewHolder row = list.getChildViewHolder(list.getChildAt(0));
        TextView plays = row.itemView.findViewById(R.id.profile_chronological_order_songs_item_plays_text_view);

        // Position 1 is song 2 with 1 play, shown in the singular.
        list.getAdapter().bindViewHolder(row, 1);
        assertEquals("1 play", plays.getText().toString());
        // Rebinding the same holder to position 0, which has 0 plays, must hide the count rather
        // than keep "1 play".
        list.getAdapter().bindViewHolder(row, 0);
        assertEquals(View.GONE, plays.getVisibility());
    }

    @Test
    public void ownFollowersOnly() {
        // Profile 1 is the signed-in user, so the list opens; bo and cy get ids 30 and 31.
        FollowersListActivity screen = openPaged(FollowersListActivity.class, withProfile(FollowersListActivity.class, 1),
                "/user/1/followers", users(2, "", "bo", "cy"), null);

        assertEquals("2", FakeServer.last("/user/1/followers").params.get("page"));
        RecyclerView list = rowsKept(screen, R.id.followers_list_multi_state_view, R.id.followers_list_recycler_view, 2);
        assertEquals("@cy", nameIn(list, 1, R.id.search_user_item_username_text_view));
        list.getChildAt(1).performClick();
        Intent profile = nextStarted();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(31, profile.getIntExtra(EXTRA + "EXTRA_PROFILE_ID", -1));

        // Profile 7 belongs to someone else: the screen toasts, finishes and never asks for the
        // followers.
        FollowersListActivity other = start(FollowersListActivity.class, withProfile(FollowersListActivity.class, 7));
        assertEquals(app.getString(R.string.you_are_not_allowed_to_see_followers), ShadowToast.getTextOfLatestToast());
        assertTrue(other.isFinishing());
        assertNull(FakeServer.last("/user/7/followers"));
    }

    @Test
    public void followingOfAnyProfile() {
        // Following is shown for profile 7 too; the single user bo has id 30 and name "Name0 S".
        FollowingListActivity screen = openPaged(FollowingListActivity.class, withProfile(FollowingListActivity.class, 7),
                "/user/7/following", users(2, "", "bo"), null);

        RecyclerView list = rowsKept(screen, R.id.following_list_multi_state_view, R.id.following_list_recycler_view, 1);
        assertEquals("Name0 S", nameIn(list, 0, R.id.search_user_item_name_surname_text_view));
        list.getChildAt(0).performClick();
        assertEquals(30, nextStarted().getIntExtra(EXTRA + "EXTRA_PROFILE_ID", -1));
    }

    @Test
    public void followingNoOneShowsEmpty() {
        // With no reply the list shows its empty view, unlike a next page that gets no answer.
        FollowingListActivity screen = start(FollowingListActivity.class, withProfile(FollowingListActivity.class, 7));
        MultiStateView state = screen.findViewById(R.id.following_list_multi_state_view);
        assertEquals(View.VISIBLE, state.getView(MultiStateView.ViewState.EMPTY).getVisibility());
    }

    @Test
    public void followedArtists() {
        // One followed artist, a1, on a first page of 2.
        String artists = "{\"success\":true,\"pages\":2,\"result\":[{\"artist_id\":\"a1\",\"name\":\"Band\",\"img\":\"\",\"genres\":\"rock\"}]}";
        UserArtistsListActivity screen = openPaged(UserArtistsListActivity.class, withProfile(UserArtistsListActivity.class, 7),
                "/user/7/artists", artists, null);

        RecyclerView list = rowsKept(screen, R.id.user_artists_list_multi_state_view, R.id.user_artists_recycler_view, 1);
        assertEquals("Band", nameIn(list, 0, R.id.artist_item_name_text_view));
        list.getChildAt(0).performClick();
        Intent artist = nextStarted();
        assertEquals(ArtistActivity.class.getName(), artist.getComponent().getClassName());
        assertEquals("a1", artist.getStringExtra(EXTRA + "EXTRA_ARTIST_ID"));
    }

    @Test
    public void hiddenPostsCanBeSharedAgain() {
        String posts = "{\"success\":true,\"pages\":2,\"result\":[{\"track_id\":\"t9\",\"name\":\"Song9\",\"artist\":\"Band\","
                + "\"album\":\"Al\",\"artwork_url\":\"\"}]}";
        HiddenPostsActivity screen = openPaged(HiddenPostsActivity.class, new Intent(app, HiddenPostsActivity.class),
                "/user/1/hidden-posts", posts, null);

        RecyclerView list = rowsKept(screen, R.id.hidden_posts_list_multi_state_view, R.id.hidden_posts_list_recycler_view, 1);
        assertEquals("Song9", nameIn(list, 0, R.id.hidden_posts_item_title_text_view));
        // Queued before the menu is used; re-enabling sharing goes through the delete-post path
        // with must_delete false.
        FakeServer.reply("/delete-post/0", "{\"success\":true}");
        list.getChildAt(0).findViewById(R.id.hidden_posts_more_image).performClick();
        // choose finds the menu item by its localized title.
        choose(app, app.getString(R.string.enable_sharing));
        idle();

        FakeServer.Request request = FakeServer.last("/delete-post/0");
        assertEquals("t9", request.params.get("track_id"));
        assertEquals("false", request.params.get("must_delete"));
        MultiStateView state = screen.findViewById(R.id.hidden_posts_list_multi_state_view);
        // The only row is removed, so the list falls back to its empty view.
        assertEquals(View.VISIBLE, state.getView(MultiStateView.ViewState.EMPTY).getVisibility());
    }

    @Test
    public void aSecondMenuOnAHiddenPostAlreadySharedDoesNothing() {
        // With pages 1 no next page is asked for, so both replies can be queued before start.
        String posts = "{\"success\":true,\"pages\":1,\"result\":[{\"track_id\":\"t9\",\"name\":\"Song9\",\"artist\":\"Band\","
                + "\"album\":\"Al\",\"artwork_url\":\"\"}]}";
        FakeServer.reply("/user/1/hidden-posts", posts);
        FakeServer.reply("/delete-post/0", "{\"success\":true}");
        RecyclerView list = start(HiddenPostsActivity.class).findViewById(R.id.hidden_posts_list_recycler_view);
        View more = list.getChildAt(0).findViewById(R.id.hidden_posts_more_image);
        more.performClick();
        choose(app, app.getString(R.string.enable_sharing));
        // The menu is opened a second time on the same row view, after the post was re-shared and
        // its row removed.
        more.performClick();
        choose(app, app.getString(R.string.enable_sharing));
        idle();

        assertEquals(0, list.getAdapter().getItemCount());
        // Only one delete-post request was made, despite two choices.
        assertEquals(1, FakeServer.requests().stream().filter(r -> r.url.endsWith("/delete-post/0")).count());
    }
}
