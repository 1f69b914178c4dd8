/*
 * Drives ProfileActivity under Robolectric against FakeServer. Each test signs in, registers
 * canned JSON for the endpoints the screen calls, and opens the screen by extra or by link. It
 * then clicks views and checks the requests sent, the texts and visibilities shown, and the
 * intents started. ProfileData builds the canned replies, and its choose picks a dialog entry by
 * its shown label. nextStarted yields the intent started by the last action, or null when there
 * was none, so each click that opens a screen is read back once before the next click.
 */
package com.braririx.android.profile;

import static com.braririx.android.profile.ProfileData.EXTRA;
import static com.braririx.android.profile.ProfileData.choose;
import static com.braririx.android.profile.ProfileData.followResult;
import static com.braririx.android.profile.ProfileData.profile;
import static com.braririx.android.profile.ProfileData.songs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.braririx.android.R;
import com.braririx.android.data.cache.NotificationThrottle;
import com.braririx.android.data.prefs.PrefsStore;
import com.braririx.android.model.User;
import com.braririx.android.testing.AppTest;
import com.braririx.android.testing.FakeServer;
import com.braririx.android.ui.activity.ArtistActivity;
import com.braririx.android.ui.activity.ChatConversationActivity;
import com.braririx.android.ui.activity.CompleteTracksListActivity;
import com.braririx.android.ui.activity.EditAccountActivity;
import com.braririx.android.ui.activity.FollowersListActivity;
import com.braririx.android.ui.activity.FollowingListActivity;
import com.braririx.android.ui.activity.HiddenPostsActivity;
import com.braririx.android.ui.activity.HomeActivity;
import com.braririx.android.ui.activity.PostActivity;
import com.braririx.android.ui.activity.ProfileActivity;
import com.braririx.android.ui.activity.SettingsActivity;
import com.braririx.android.ui.activity.UserArtistsListActivity;
import com.kennyc.view.MultiStateView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** A profile (ProfileFragment in ProfileActivity): someone else's, one's own, and the ways in. */
public class ProfileTest extends AppTest {

    /** As a user row (UserAdapter) opens a profile. */
    private ProfileActivity open(int id) {
        // The id goes under the same extra key a user row uses. By the assertions that follow, the
        // first /user/{id} request has already been sent when start returns.
        return start(ProfileActivity.class, new Intent(app, ProfileActivity.class).putExtra(EXTRA + "EXTRA_PROFILE_ID", id));
    }

    private static void click(ProfileActivity screen, int id) {
        // idle() runs queued main-looper work, so the click's request, the reply handling and any
        // started activity have settled before the test asserts.
        screen.findViewById(id).performClick();
        idle();
    }

    /**
     * The generic findViewById casts to RecyclerView here, so a wrong id fails at once with a
     * ClassCastException.
     */
    private static RecyclerView list(ProfileActivity screen, int id) {
        return screen.findViewById(id);
    }

    @Test
    public void anotherUsersProfileShowsWhatTheServerSent() {
        signIn(1, "me");
        // songs(1, 11) yields the eleven songs counted below, one more than the ten that
        // tenSongsNeedNoShowAll serves without a show-all button.
        FakeServer.reply("/user/7", profile(false, false, songs(1, 11)));
        ProfileActivity screen = open(7);

        FakeServer.Request request = FakeServer.last("/user/7");
        // The viewer is the id signed in with, 1, and paging starts at 1, not 0.
        assertEquals("1", request.params.get("viewer_user_id"));
        assertEquals("1", request.params.get("page"));
        List<String> texts = shownTexts(screen);
        // containsAll ignores order and extra texts, and passing texts.toString() as the message
        // prints everything shown if the check fails. The expected strings all come from
        // ProfileData's canned profile.
        assertTrue(texts.toString(), texts.containsAll(List.of("Ann Lee", "@ann", "1.5k", "12", "3", "2 artists", "Rock (60%)")));
        assertEquals(app.getString(R.string.add_to_vibes), text(screen, R.id.profile_main_button_material_button));
        assertEquals(View.GONE, screen.findViewById(R.id.profile_secondary_button_material_button).getVisibility());
        assertEquals(1, list(screen, R.id.profile_genres_recycler_view).getAdapter().getItemCount());
        assertEquals(1, list(screen, R.id.profile_most_listened_tracks_recycler_view).getAdapter().getItemCount());
        // The adapter holds all eleven songs. With eleven the show-all button is offered, and with
        // ten it is GONE, so the button needs more than ten songs.
        assertEquals(11, list(screen, R.id.profile_songs_recycler_view).getAdapter().getItemCount());

        // The artist row hands its artist id on as an extra. The most-listened row opens the post
        // screen.
        list(screen, R.id.profile_artists_recycler_view).getChildAt(0).performClick();
        assertEquals("a1", nextStarted().getStringExtra(EXTRA + "EXTRA_ARTIST_ID"));
        list(screen, R.id.profile_most_listened_tracks_recycler_view).getChildAt(0).performClick();
        assertEquals(PostActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(screen, R.id.profile_songs_show_all_button);
        Intent all = nextStarted();
        assertEquals(CompleteTracksListActivity.class.getName(), all.getComponent().getClassName());
        // The whole User from the reply travels as a parcelable extra, not just its id.
        assertEquals("ann", all.<User>getParcelableExtra(EXTRA + "EXTRA_USER").getUsername());
        click(screen, R.id.profile_num_following_text_view);
        Intent following = nextStarted();
        assertEquals(FollowingListActivity.class.getName(), following.getComponent().getClassName());
        assertEquals(7, following.getIntExtra(EXTRA + "EXTRA_PROFILE_ID", -1));
        click(screen, R.id.profile_artists_text_view);
        Intent artists = nextStarted();
        assertEquals(UserArtistsListActivity.class.getName(), artists.getComponent().getClassName());
        assertEquals(7, artists.getIntExtra(EXTRA + "EXTRA_PROFILE_ID", -1));
        click(screen, R.id.profile_num_listeners_text_view);
        // For another user this count is no link. The own-profile test opens FollowersListActivity
        // from profile_listeners_text_view instead.
        assertNull("only one's own followers can be listed", nextStarted());
    }

    @Test
    public void tenSongsNeedNoShowAll() {
        signIn(1, "me");
        FakeServer.reply("/user/7", profile(false, false, songs(1, 10)));
        ProfileActivity screen = open(7);
        assertEquals(View.GONE, screen.findViewById(R.id.profile_songs_show_all_button).getVisibility());
    }

    @Test
    public void followThenMessageThenUnfollow() {
        signIn(1, "me");
        FakeServer.reply("/user/7", profile(false, false, ""));
        ProfileActivity screen = open(7);
        // The /follow reply is registered after open but before the click, which is enough because
        // the request is only sent on click.
        FakeServer.reply("/follow", followResult(true));

        click(screen, R.id.profile_main_button_material_button);
        FakeServer.Request follow = FakeServer.last("/follow");
        assertEquals("7", follow.params.get("follow_id"));
        assertEquals("true", follow.params.get("must_follow"));
        // This first follow of user 7 asks for a notification. The unfollow below sends false
        // because it falls within the throttle window that aFollowNotificationWaitsFifteenSeconds
        // checks.
        assertEquals("true", follow.params.get("must_send_notification"));
        assertEquals("user", follow.params.get("type"));
        // After a successful follow, the main button becomes Message and the secondary shows
        // Added. The secondary then works as the unfollow control.
        assertEquals(app.getString(R.string.message), text(screen, R.id.profile_main_button_material_button));
        assertEquals(app.getString(R.string.added), text(screen, R.id.profile_secondary_button_material_button));

        click(screen, R.id.profile_main_button_material_button);
        Intent chat = nextStarted();
        assertEquals(ChatConversationActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(7, chat.getIntExtra(EXTRA + "EXTRA_PROFILE_ID", -1));

        FakeServer.reply("/follow", followResult(false));
        // Clicking Added unfollows with must_follow false, and the screen falls back to the single
        // add_to_vibes button.
        click(screen, R.id.profile_secondary_button_material_button);
        assertEquals("false", FakeServer.last("/follow").params.get("must_follow"));
        assertEquals("within 15 s of the last one", "false", FakeServer.last("/follow").params.get("must_send_notification"));
        assertEquals(app.getString(R.string.add_to_vibes), text(screen, R.id.profile_main_button_material_button));
        assertEquals(View.GONE, screen.findViewById(R.id.profile_secondary_button_material_button).getVisibility());
    }

    @Test
    public void followWithoutAnAnswerStaysUnfollowed() {
        signIn(1, "me");
        FakeServer.reply("/user/7", profile(false, false, ""));
        ProfileActivity screen = open(7);
        // No /follow reply is registered here. The test checks that the main button keeps its
        // unfollowed label and stays clickable for another try.
        click(screen, R.id.profile_main_button_material_button);
        assertEquals(app.getString(R.string.add_to_vibes), text(screen, R.id.profile_main_button_material_button));
        assertTrue(screen.findViewById(R.id.profile_main_button_material_button).isClickable());
    }

    @Test
    public void blockThenUnblock() {
        signIn(1, "me");
        FakeServer.reply("/user/7", profile(true, false, ""));
        ProfileActivity screen = open(7);

        // The first block attempt has no /user/1/block reply, so the screen shows the error toast.
        click(screen, R.id.profile_more_image_view);
        choose(app, app.getString(R.string.block));
        idle();
        assertEquals(app.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        FakeServer.reply("/user/1/block", "{\"success\":true}");

        click(screen, R.id.profile_more_image_view);
        choose(app, app.getString(R.string.block));
        idle();
        // The path carries the signed-in user's id 1, and the user being blocked goes as
        // blocked_id.
        assertEquals("7", FakeServer.last("/user/1/block").params.get("blocked_id"));
        assertEquals("block", FakeServer.last("/user/1/block").params.get("action"));
        assertEquals(app.getString(R.string.user_blocked), ShadowToast.getTextOfLatestToast());

        // After a successful block the menu offers unblock, which sends the same endpoint with
        // action unblock.
        click(screen, R.id.profile_more_image_view);
        choose(app, app.getString(R.string.unblock));
        idle();
        assertEquals("unblock", FakeServer.last("/user/1/block").params.get("action"));
        assertEquals(app.getString(R.string.user_unblocked), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ownProfileOffersEditSettingsHiddenPostsAndFollowers() {
        // Signing in as 7 and opening 7 makes this one's own profile. The main button then edits,
        // and the menu holds settings and hidden posts.
        signIn(7, "ann");
        FakeServer.reply("/user/7", profile(false, false, songs(1, 2)));
        ProfileActivity screen = open(7);

        assertEquals(app.getString(R.string.edit_profile), text(screen, R.id.profile_main_button_material_button));
        click(screen, R.id.profile_main_button_material_button);
        Intent edit = nextStarted();
        assertEquals(EditAccountActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(7, edit.<User>getParcelableExtra(EXTRA + "EXTRA_USER").getId());
        click(screen, R.id.profile_listeners_text_view);
        Intent followers = nextStarted();
        assertEquals(FollowersListActivity.class.getName(), followers.getComponent().getClassName());
        assertEquals(7, followers.getIntExtra(EXTRA + "EXTRA_PROFILE_ID", -1));

        // choose matches the shown label, so these strings decide which menu entry is picked.
        click(screen, R.id.profile_more_image_view);
        choose(app, app.getString(R.string.settings));
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(screen, R.id.profile_more_image_view);
        choose(app, app.getString(R.string.hidden_posts));
        assertEquals(HiddenPostsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void stopSharingTheLastSongReloadsTheProfile() {
        signIn(7, "ann");
        // songs(5, 1) serves one song whose post id is 5, as the /delete-post/5 path shows. On
        // one's own profile its row shows the more icon.
        FakeServer.reply("/user/7", profile(false, false, songs(5, 1)));
        ProfileActivity screen = open(7);
        RecyclerView songs = list(screen, R.id.profile_songs_recycler_view);
        View more = songs.getChildAt(0).findViewById(R.id.profile_chronological_order_songs_more_image);
        assertEquals(View.VISIBLE, more.getVisibility());
        // This songless /user/7 reply serves the reload that follows a successful delete.
        FakeServer.reply("/user/7", profile(false, false, ""));
        FakeServer.reply("/delete-post/5", "{\"success\":true}");

        more.performClick();
        choose(app, app.getString(R.string.stop_sharing));
        idle();
        assertEquals("true", FakeServer.last("/delete-post/5").params.get("must_delete"));
        // There are exactly two /user/7 requests: the first load and one reload after the delete.
        // The empty song list then hides the songs list.
        assertEquals(2, FakeServer.requests().stream().filter(r -> r.url.endsWith("/user/7")).count());
        assertEquals(View.GONE, list(screen, R.id.profile_songs_recycler_view).getVisibility());
    }

    @Test
    public void aUserWhoDoesNotExistStopsTheSpinner() {
        signIn(1, "me");
        // No /user/7 reply is registered, and the screen reports the user as missing. The checks
        // make sure neither the loading view nor the pull-to-refresh spinner is left running.
        ProfileActivity screen = open(7);

        assertEquals(app.getString(R.string.user_doesnt_exist), ShadowToast.getTextOfLatestToast());
        MultiStateView state = screen.findViewById(R.id.profile_multi_state_view);
        assertEquals(View.GONE, state.getView(MultiStateView.ViewState.LOADING).getVisibility());
        assertFalse(((SwipeRefreshLayout) screen.findViewById(R.id.profile_swipe_refresh_layout)).isRefreshing());
    }

    @Test
    public void linksOpenTheProfileTheyName() {
        signIn(1, "me");
        // An https link and one in the app's own scheme both name the profile by the id in their
        // /user/{id} path, and each gives a request for that id.
        start(ProfileActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.music-share.example/user/42")));
        assertNotNull(FakeServer.last("/user/42"));
        start(ProfileActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("app://music-share.example/user/43")));
        assertNotNull(FakeServer.last("/user/43"));
    }

    @Test
    public void backFromANotificationGoesHome() {
        signIn(1, "me");
        FakeServer.reply("/user/7", profile(false, false, ""));
        ProfileActivity screen = start(ProfileActivity.class, new Intent(app, ProfileActivity.class)
                .putExtra(EXTRA + "EXTRA_PROFILE_ID", 7).putExtra(EXTRA + "EXTRA_LAUNCHED_FROM_NOTIFICATIONS", true));

        // With the notifications flag set, back starts HomeActivity and finishes this screen.
        click(screen, R.id.profile_back_arrow_image_view);
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aFollowNotificationWaitsFifteenSeconds() {
        signIn(1, "me");
        String key = "can_send_follow_notification_to_user_7";
        // The first call grants and a second call at once refuses for the same user id. The grant
        // time is kept, in milliseconds, as a string pref under this key.
        assertTrue(NotificationThrottle.canSendFollowNotification(app, "7"));
        assertFalse(NotificationThrottle.canSendFollowNotification(app, "7"));

        // Moving the stored time back by 16 000 ms makes the last grant 16 s old, past the 15 s
        // window, so the next call grants again.
        PrefsStore.getInstance().putString(app, key, String.valueOf(Long.parseLong(pref(key)) - 16_000));
        assertTrue("16 s after the last one", NotificationThrottle.canSendFollowNotification(app, "7"));
    }
}
