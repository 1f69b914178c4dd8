/*
 * Tests PostActivity under Robolectric. It can be opened from a feed row (track and author
 * extras), from a notification or a link (post id only), or by a new intent; the server's copy of
 * the post then replaces what was bound. The tests cover likes, pull to refresh, the author-only
 * likers and listeners screens, and a YouTube post. Replies come from the PostJobTest builders.
 * The video tests drive the player's WebView through its JavaScript bridge and run the main looper
 * one task at a time to see each url it loads.
 */
package com.braririx.android.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.braririx.android.R;
import com.braririx.android.model.Track;
import com.braririx.android.testing.FakeServer;
import com.braririx.android.ui.activity.HomeActivity;
import com.braririx.android.ui.activity.LikersActivity;
import com.braririx.android.ui.activity.ListenersActivity;
import com.braririx.android.ui.activity.OpenPlayerActivity;
import com.braririx.android.ui.activity.PostActivity;
import com.braririx.android.ui.activity.ProfileActivity;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The post screen: opened from the feed, a notification or a link; liked, refreshed, left. */
public class PostScreenTest extends PostJobTest {

    @Test
    public void feedRowShowsItsCopyThenTheServersPost() {
        signIn(9, "bob");
        FakeServer.reply("/post/5", post(4, 12, ""));
        PostActivity post = start(PostActivity.class, fromFeed(app, 3, 2));
        // Checked before idle, so these values come from the feed row's extras alone.
        assertEquals("Ann Lee", text(post, R.id.post_profile_name_surname_text_view));
        assertEquals("Song", text(post, R.id.post_track_title_text_view));
        assertEquals("Band", text(post, R.id.post_artist_text_view));

        idle();
        // After idle the server's post is bound: one listen gives "1 play", and comments_count 12
        // replaces the feed's 2.
        assertEquals("1 play", text(post, R.id.post_plays_count_text_view));
        // The post's comment count, not the size of the page of comments (none here).
        assertEquals("12 comments", text(post, R.id.post_comments_count_text_view));
        // The username is followed by a bullet and the post's time.
        assertTrue(text(post, R.id.post_profile_username_timestamp_text_view).startsWith("@ann \u2022 "));
        // Not the author's: no likes count, and the plays count opens nothing.
        assertEquals(View.GONE, post.findViewById(R.id.post_likes_count_text_view).getVisibility());
        post.findViewById(R.id.post_plays_count_text_view).performClick();
        assertNull(nextStarted());

        post.findViewById(R.id.post_profile_image_view).performClick();
        Intent profile = nextStarted();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(7, profile.getIntExtra(EXTRA + "EXTRA_PROFILE_ID", -1));

        // The play button hands the bound track, t1, to OpenPlayerActivity.
        post.findViewById(R.id.post_open_wrapper).performClick();
        Intent player = nextStarted();
        assertEquals(OpenPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("t1", player.<Track>getParcelableExtra(EXTRA + "EXTRA_TRACK").getTrackId());
    }

    @Test
    public void notificationFetchesThePostByIdAndClosesToHome() {
        signIn(9, "bob");
        FakeServer.reply("/post/5", post(0, 0, ""));
        // Only the post id and the notification flag are given; the post is fetched by id.
        Intent notification = new Intent(app, PostActivity.class).putExtra(EXTRA + "EXTRA_POST_ID", 5)
                .putExtra(EXTRA + "EXTRA_LAUNCHED_FROM_NOTIFICATIONS", true);
        PostActivity post = start(PostActivity.class, notification);
        idle();
        assertEquals("Song", text(post, R.id.post_track_title_text_view));

        // Closing a post opened from a notification starts HomeActivity with CLEAR_TOP and
        // finishes.
        post.findViewById(R.id.profile_close_icon_wrapper).performClick();
        Intent home = nextStarted();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(post.isFinishing());
    }

    @Test
    public void linkGivesThePostIdAndNoAnswerClosesIt() {
        signIn(9, "bob");
        // The id 42 is read from the link's path. With no reply queued, the activity shows
        // post_doesnt_exist and finishes.
        PostActivity post = start(PostActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.tunesite.example/post/42")));
        idle();
        assertEquals("get", FakeServer.last("/post/42").method);
        assertEquals(app.getString(R.string.post_doesnt_exist), ShadowToast.getTextOfLatestToast());
        assertTrue(post.isFinishing());
    }

    @Test
    public void aLinkWithAQueryOrANewIntentGivesThePostId() {
        signIn(9, "bob");
        FakeServer.reply("/post/42", post(0, 0, ""));
        // The query after the id does not change the id that is fetched.
        ActivityController<PostActivity> controller = Robolectric.buildActivity(PostActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.tunesite.example/post/42?utm_source=share"))).setup();
        idle();
        assertEquals("Song", text(controller.get(), R.id.post_track_title_text_view));

        FakeServer.reply("/post/6", post(0, 0, ""));
        // A new intent with post id 6 fetches that post in the same activity, which stays open.
        controller.newIntent(new Intent(app, PostActivity.class).putExtra(EXTRA + "EXTRA_POST_ID", 6));
        idle();
        assertEquals("get", FakeServer.last("/post/6").method);
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void deletedPostSaysSoAndCloses() {
        signIn(9, "bob");
        // A reply with success false is handled like a missing post: a toast, then finish.
        FakeServer.reply("/post/5", "{\"success\":false,\"cause\":\"Post not found\"}");
        PostActivity post = start(PostActivity.class, fromFeed(app, 3, 2));
        idle();
        assertEquals(app.getString(R.string.post_doesnt_exist), ShadowToast.getTextOfLatestToast());
        assertTrue(post.isFinishing());
    }

    @Test
    public void likeCountsAtOnceAndTellsTheOtherScreens() {
        signIn(7, "ann");
        FakeServer.reply("/post/5", post(3, 0, ""));
        FakeServer.reply("/like/5", "{\"success\":true,\"result\":{\"like\":true}}");
        List<Track> updated = new ArrayList<>();
        // Registered before the activity starts, so every ACTION_UPDATE_SINGLE_POST the like sends
        // is collected.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updated.add(intent.getParcelableExtra(EXTRA + "EXTRA_TRACK"));
            }
        }, new IntentFilter("com.braririx.android.ACTION_UPDATE_SINGLE_POST"));
        PostActivity post = start(PostActivity.class, fromFeed(app, 3, 0));
        idle();

        post.findViewById(R.id.post_like_card_view).performClick();
        // The count moves from 3 to 4 on the click, before the server has answered.
        assertEquals("4", text(post, R.id.post_likes_count_text_view));
        idle();
        FakeServer.Request like = FakeServer.last("/like/5");
        assertEquals("post", like.method);
        assertEquals("7", like.params.get("user_id"));
        assertEquals("true", like.params.get("must_like"));
        // One broadcast after the like, carrying the liked track with 4 likes, so other screens
        // can update that post.
        assertEquals(1, updated.size());
        assertTrue(updated.get(0).isLikedByViewer());
        assertEquals(4, updated.get(0).getLikes());

        // A second tap unlikes: the count drops back to 3 at once, and must_like is "false".
        post.findViewById(R.id.post_like_card_view).performClick();
        assertEquals("3", text(post, R.id.post_likes_count_text_view));
        assertEquals("false", FakeServer.last("/like/5").params.get("must_like"));
    }

    /** The colour at the centre of the like button, as drawn now. */
    private static int likeColor(PostActivity post) {
        // Draws the view into a bitmap and reads its centre pixel. Real pixels need the NATIVE
        // graphics mode set on the test.
        View like = post.findViewById(R.id.post_like_morph_view);
        Bitmap shown = Bitmap.createBitmap(like.getWidth(), like.getHeight(), Bitmap.Config.ARGB_8888);
        like.draw(new Canvas(shown));
        return shown.getPixel(like.getWidth() / 2, like.getHeight() / 2);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aRefreshShowsAPostNotLikedAsNotLikedAfterALike() {
        signIn(7, "ann");
        FakeServer.reply("/post/5", post(3, 0, ""));
        PostActivity post = start(PostActivity.class, fromFeed(app, 3, 0));
        idle();
        post.findViewById(R.id.post_like_card_view).performClick();
        likeColor(post);
        runFor(1000);
        // After the like animation's time, the centre shows the liked colour.
        assertEquals(0xFFD81B60, likeColor(post));

        pullToRefresh((SwipeRefreshLayout) post.findViewById(R.id.post_swipe_refresh_layout));
        idle();
        // The refetched post has liked_by_viewer false, so after the refresh the button is drawn
        // in the not-liked colour again.
        assertEquals(0xFF9E9E9E, likeColor(post));
    }

    @Test
    public void authorOpensLikersAndListeners() {
        signIn(7, "ann");
        FakeServer.reply("/post/5", post(0, 0, ""));
        PostActivity post = start(PostActivity.class, fromFeed(app, 0, 0));
        idle();
        // Signed in as the author. With 0 likes, the likes count only toasts and starts nothing.
        post.findViewById(R.id.post_likes_count_text_view).performClick();
        assertEquals(app.getString(R.string.this_post_doesnt_have_any_likes), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        // After a like there is one like, so the likes count opens LikersActivity and the plays
        // count opens ListenersActivity, each with post id 5.
        post.findViewById(R.id.post_like_card_view).performClick();
        post.findViewById(R.id.post_likes_count_text_view).performClick();
        Intent likers = nextStarted();
        assertEquals(LikersActivity.class.getName(), likers.getComponent().getClassName());
        assertEquals(5, likers.getIntExtra(EXTRA + "EXTRA_POST_ID", -1));
        post.findViewById(R.id.post_plays_count_text_view).performClick();
        Intent listeners = nextStarted();
        assertEquals(ListenersActivity.class.getName(), listeners.getComponent().getClassName());
        assertEquals(5, listeners.getIntExtra(EXTRA + "EXTRA_POST_ID", -1));
    }

    @Test
    public void refreshShowsTheFetchedPost() {
        signIn(7, "ann");
        FakeServer.reply("/post/5", post(3, 2, ""));
        PostActivity post = start(PostActivity.class, fromFeed(app, 3, 2));
        idle();
        // Queued before the pull, so the refresh is answered with 8 likes and 6 comments. After
        // idle the refreshing indicator is off.
        FakeServer.reply("/post/5", post(8, 6, ""));
        SwipeRefreshLayout refresh = post.findViewById(R.id.post_swipe_refresh_layout);
        pullToRefresh(refresh);
        idle();
        assertFalse(refresh.isRefreshing());
        assertEquals("8", text(post, R.id.post_likes_count_text_view));
        assertEquals("6 comments", text(post, R.id.post_comments_count_text_view));
    }

    @Test
    public void videoPostPlaysInThePlayerAndReportsTheListen() {
        signIn(9, "bob");
        FakeServer.reply("/post/5", post(0, 0, "https://www.youtube.com/watch?v=abc123"));
        // Opened by id; the fetched post has a YouTube url, so the player is shown instead of the
        // track title.
        PostActivity post = start(PostActivity.class, new Intent(app, PostActivity.class).putExtra(EXTRA + "EXTRA_POST_ID", 5));
        idle();
        assertEquals(View.VISIBLE, post.findViewById(R.id.post_youtube_player_view).getVisibility());
        assertEquals(View.GONE, post.findViewById(R.id.post_track_title_text_view).getVisibility());

        WebView web = readyPlayer(post);
        List<String> calls = loadedUrls(web);
        // The watch link's v parameter, abc123, is the id passed to loadVideo.
        assertTrue(calls.toString(), calls.stream().anyMatch(call -> call.contains("loadVideo('abc123'")));
        // Autoplay is off unless the setting says "true".
        assertEquals("javascript:pauseVideo()", calls.get(calls.size() - 1));
        FakeServer.Request listen = FakeServer.last("/listen-preview/5");
        // The listen is reported for the signed-in user 9.
        assertEquals("9", listen.params.get("user_id"));

        // A pull to refresh shows the fetched post; the video goes on and no play is reported.
        long plays = FakeServer.requests().stream().filter(request -> request.url.endsWith("/listen-preview/5")).count();
        FakeServer.reply("/post/5", post(0, 6, "https://www.youtube.com/watch?v=abc123"));
        pullToRefresh(post.findViewById(R.id.post_swipe_refresh_layout));
        while (!shadowOf(Looper.getMainLooper()).isIdle()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            // Checked after every single task, so no loadVideo may appear at any point during the
            // refresh, not only at its end.
            assertFalse(String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("loadVideo"));
        }
        assertEquals("6 comments", text(post, R.id.post_comments_count_text_view));
        // The refresh reports no further listen.
        assertEquals(plays, FakeServer.requests().stream().filter(request -> request.url.endsWith("/listen-preview/5")).count());
    }

    @Test
    public void aShortVideoLinkFromTheFeedPlaysAndReportsOneListen() {
        signIn(9, "bob");
        String link = "https://youtu.be/abc123";
        FakeServer.reply("/post/5", post(0, 0, link));
        // The feed's track carries a short youtu.be link. It yields the same id, abc123, and
        // exactly one listen report is sent.
        PostActivity post = start(PostActivity.class, fromFeed(app, 0, 0).putExtra(EXTRA + "EXTRA_TRACK",
                new Track.Builder().setPostId(5).setTrackId("t1").setName("Song").setArtist("Band").setYoutubeUrl(link).build()));
        idle();

        List<String> calls = loadedUrls(readyPlayer(post));
        assertTrue(calls.toString(), calls.stream().anyMatch(call -> call.contains("loadVideo('abc123'")));
        assertEquals(1, FakeServer.requests().stream().filter(request -> request.url.endsWith("/listen-preview/5")).count());
    }

    /**
     * The player's page, once the system has told the player that the network is there and the
     * page has said it is ready, as its script does through the bridge.
     */
    private WebView readyPlayer(PostActivity post) {
        // The connectivity broadcast is the system's word that the network is there. The fields
        // reached by reflection lead from the player view to its WebView.
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        idle();
        WebView web = ReflectionHelpers.getField(ReflectionHelpers.getField(
                post.findViewById(R.id.post_youtube_player_view), "legacyTubePlayerView"), "youTubePlayer");
        YouTubePlayerBridge bridge = (YouTubePlayerBridge) shadowOf(web).getJavascriptInterface("YouTubePlayerBridge");
        // The page's two calls, in the order its script makes them: the iframe API is ready, then
        // the player is ready.
        bridge.sendYouTubeIFrameAPIReady();
        bridge.sendReady();
        return web;
    }

    /** Runs the main looper task by task: the url that the page last loaded after each. */
    private static List<String> loadedUrls(WebView web) {
        // getLastLoadedUrl holds only the latest url, so one entry is kept per task, the last that
        // task loaded; String.valueOf turns a null into "null".
        List<String> calls = new ArrayList<>();
        while (!shadowOf(Looper.getMainLooper()).isIdle()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            calls.add(String.valueOf(shadowOf(web).getLastLoadedUrl()));
        }
        return calls;
    }
}
