/*
 * Exercises the home screen's Explore tab under Robolectric. A fake server answers the explore
 * request with JSON built by the string helpers here; the tab is opened, and the tests read rows
 * from the posts, songs, artists and events lists, click through them and check which screen,
 * dialog or request follows. Before each test, a red PNG and a byte-identical copy are written to
 * the cache so picture loads have real files, while MISSING names a path with no file. Row content
 * arrives asynchronously, so waitFor polls the looper, and rebound binds rows out of order to
 * mimic recycling.
 */
package com.braririx.android.explore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.braririx.android.R;
import com.braririx.android.analytics.AudioPlayer;
import com.braririx.android.model.Event;
import com.braririx.android.model.Artist;
import com.braririx.android.model.Track;
import com.braririx.android.model.User;
import com.braririx.android.testing.AppTest;
import com.braririx.android.testing.FakeServer;
import com.braririx.android.ui.activity.ArtistActivity;
import com.braririx.android.ui.activity.HomeActivity;
import com.braririx.android.ui.activity.OpenPlayerActivity;
import com.braririx.android.ui.activity.PostActivity;
import com.braririx.android.ui.activity.ProfileActivity;
import com.braririx.android.ui.activity.SearchActivity;
import com.kennyc.view.MultiStateView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

/** The Explore tab of the home screen and its four pages, each loaded through ExploreTask. */
public class ExploreTest extends AppTest {

    /**
     * Prefix of every intent extra key the screens use; tests append the key name, e.g. EXTRA +
     * "EXTRA_PROFILE_ID".
     */
    static final String EXTRA = "com.braririx.android.data.bundle.";
    /**
     * A path with no file behind it, so a picture load from it fails; used to show that cards
     * still appear without artwork.
     */
    static final String MISSING = "/missing/picture.png";
    /** A red picture that Glide can load, and a copy of it under another name. */
    static String art, art2;

    /**
     * Set by openExplore; every view lookup in the tests goes through it.
     */
    private HomeActivity home;

    @Before
    public void makeArtwork() throws Exception {
        File file = new File(app.getCacheDir(), "art.png");
        // An 8x8 bitmap is enough: only that it decodes matters, not its size.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        art = file.getPath();
        // The second path holds the same bytes under another name, so the image loader treats it
        // as a different picture.
        art2 = new File(app.getCacheDir(), "art2.png").getPath();
        // REPLACE_EXISTING keeps the copy from failing if art2.png already exists.
        java.nio.file.Files.copy(file.toPath(), new File(art2).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // User 5 is signed in, which is why every request checked below goes to /user/5/....
        signIn(5, "sam");
    }

    /**
     * Each argument is a comma-joined list of JSON objects placed inside that array's brackets,
     * and "" gives an empty array; explore("", "", ARTIST, "") answers with one artist and empty
     * posts, tracks and events.
     */
    static String explore(String posts, String tracks, String artists, String events) {
        return "{\"success\":true,\"posts\":[" + posts + "],\"tracks\":[" + tracks + "],\"artists\":[" + artists
                + "],\"events\":[" + events + "]}";
    }

    static String post(int userId, String name, String artwork) {
        return "{\"user_id\":" + userId + ",\"name\":\"" + name + "\",\"surname\":\"Lee\",\"username\":\"" + name.toLowerCase()
                + "\",\"tracks\":[{\"post_id\":3,\"id\":\"t" + userId + "\",\"name\":\"Song One\",\"album\":\"Al\",\"artist\":\"Art\","
                + "\"artwork_url\":\"" + artwork + "\",\"preview_url\":\"\",\"youtube_url\":\"\",\"likes\":1,\"comments\":0,"
                + "\"listen_time\":\"0\",\"listen_count\":0,\"num_of_users_who_listened_preview\":2}]}";
    }

    /**
     * The id is always "s1", so tests make a second distinct song with replace("s1", "s2"); pairs
     * with equal ids count once, as theSameSongArtistOrEventCountsOnceInASet shows.
     */
    static String song(String artists, String image, String preview) {
        return "{\"id\":\"s1\",\"name\":\"Tune\",\"artists\":\"" + artists + "\",\"album\":\"A\",\"image\":\"" + image
                + "\",\"preview_url\":\"" + preview + "\"}";
    }

    /**
     * The picture is MISSING, and the genres "rock, indie pop" are shown as "Rock • Indie Pop".
     */
    static final String ARTIST = "{\"id\":\"a1\",\"name\":\"Band\",\"image\":\"" + MISSING + "\",\"genres\":\"rock, indie pop\"}";
    /**
     * Event 4 with five people in common and is_participating false, so its button starts at
     * "Participate"; the latitude and longitude reappear in the map intent.
     */
    static final String EVENT = "{\"event_id\":4,\"name\":\"Fest\",\"artists\":\"x\",\"location_name\":\"Hall\",\"latitude\":45.1,"
            + "\"longitude\":9.2,\"datetime\":\"2024-05-01T20:00:00+0000\",\"participant_in_common_count\":5,"
            + "\"participant_in_common\":[1,2,3,4,5],\"is_participating\":false}";

    /** Opens the home screen on its Explore tab. */
    private void openExplore() {
        home = start(HomeActivity.class);
        home.findViewById(R.id.action_explore).performClick();
        // Runs the tab's pending work for 1000 ms before any test reads it.
        runFor(1000);
    }

    /** Lets the main looper run until the condition holds (Glide answers from its own threads). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds of idle plus a 10 ms sleep, about ten seconds; the sleep gives other
        // threads time to post their results to the looper.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        // Fails with a message once the rounds run out, instead of looping forever.
        assertTrue("waited too long", condition.getAsBoolean());
    }

    static boolean shows(MultiStateView view, MultiStateView.ViewState state) {
        // A state counts as shown when the child view for that state is visible.
        return view.getView(state).getVisibility() == View.VISIBLE;
    }

    /** The first row of a page's list, once it shows its content. */
    private View firstRow(int listId) throws InterruptedException {
        RecyclerView list = home.findViewById(listId);
        // The row must exist and have switched to its content state, not merely be laid out.
        waitFor(() -> list.getChildCount() > 0 && shows(row(list), MultiStateView.ViewState.CONTENT));
        return list.getChildAt(0);
    }

    private static MultiStateView row(RecyclerView list) {
        View row = list.getChildAt(0);
        // Returns null for any row that is not a MultiStateView.
        return row instanceof MultiStateView ? (MultiStateView) row : null;
    }

    /**
     * As a fast scroll does: binds a new row to the second item, and while its artwork loads binds
     * it to the first item, whose artwork the list already shows; waits until another row bound to
     * the second item has its artwork.
     */
    @SuppressWarnings("unchecked")
    private View rebound(int listId) throws InterruptedException {
        RecyclerView list = home.findViewById(listId);
        // Cast to a concrete holder type so createViewHolder and bindViewHolder can be called
        // directly.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0), other = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(row, 1);
        adapter.bindViewHolder(other, 1);
        adapter.bindViewHolder(row, 0);
        // other shows content only once the second item's picture has arrived, so by then any late
        // result from row's first binding has had its chance to land on row.
        waitFor(() -> shows((MultiStateView) other.itemView, MultiStateView.ViewState.CONTENT));
        return row.itemView;
    }

    private int requests(String what) {
        int count = 0;
        for (FakeServer.Request request : FakeServer.requests()) {
            // Counts only explore requests for user 5 whose what_to_search matches, e.g. "posts",
            // "tracks" or "artists".
            if (request.url.endsWith("/user/5/explore") && what.equals(request.params.get("what_to_search"))) count++;
        }
        return count;
    }

    @Test
    public void exploreShowsItsCategoriesAndTheSearchBarOpensSearch() {
        openExplore();
        ViewGroup indicator = home.findViewById(R.id.explore_indicator_view);
        String[] labels = new String[indicator.getChildCount()];
        // Reads each indicator child's label, in order.
        for (int i = 0; i < labels.length; i++) labels[i] = text(indicator.getChildAt(i), R.id.explore_indicator_item_text_view);
        assertEquals("[Posts, Songs, Artists, Events]", java.util.Arrays.toString(labels));

        indicator.getChildAt(3).performClick();
        // Tapping the fourth label must select page index 3.
        assertEquals(3, ((ViewPager) home.findViewById(R.id.explore_view_pager)).getCurrentItem());

        home.findViewById(R.id.explore_search_bar_card_view).performClick();
        assertEquals(SearchActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void postsOpenThePostAndTheProfileAndAreShownOnce() throws Exception {
        FakeServer.reply("/user/5/explore", explore(post(7, "Ann", art), "", "", ""));
        openExplore();
        View row = firstRow(R.id.explore_posts_recycler_view);
        assertEquals("Ann Lee", text(row, R.id.item_explore_posts_name_surname_text_view));
        assertEquals("@ann", text(row, R.id.item_explore_posts_username_text_view));
        assertEquals("Song One", text(row, R.id.item_explore_posts_track_name_text_view));
        assertEquals("2 plays", text(row, R.id.item_explore_posts_track_plays_text_view));
        // The page asked again for more once its end showed: the same posts are not added twice.
        assertTrue(requests("posts") >= 2);
        assertEquals(1, ((RecyclerView) home.findViewById(R.id.explore_posts_recycler_view)).getAdapter().getItemCount());

        row.findViewById(R.id.item_explore_posts_header_user_container).performClick();
        // The header opens the profile of the post's user, 7.
        assertEquals(7, nextStarted().getIntExtra(EXTRA + "EXTRA_PROFILE_ID", 0));
        row.findViewById(R.id.item_explore_posts_track_card_view).performClick();
        Intent post = nextStarted();
        assertEquals(PostActivity.class.getName(), post.getComponent().getClassName());
        // The track and the user both travel as parcelables; "t7" comes from post(7, ...).
        assertEquals("t7", post.<Track>getParcelableExtra(EXTRA + "EXTRA_TRACK").getTrackId());
        assertEquals(7, post.<User>getParcelableExtra(EXTRA + "EXTRA_USER").getId());
    }

    @Test
    public void aScrollAsksForMorePostsOnceUntilTheAnswerArrives() throws Exception {
        // Three posts give the list enough rows to scroll.
        FakeServer.reply("/user/5/explore", explore(post(7, "Ann", art) + "," + post(8, "Bob", art) + "," + post(9, "Cy", art), "", "", ""));
        openExplore();
        firstRow(R.id.explore_posts_recycler_view);
        RecyclerView list = home.findViewById(R.id.explore_posts_recycler_view);
        int asked = requests("posts");
        // Five scrolls while the answer is still pending must cause exactly one new request: asked
        // + 1.
        for (int step = 0; step < 5; step++) list.scrollBy(0, 40);
        assertEquals(asked + 1, requests("posts"));
        // Handling the answer lets the page ask again, so the next scroll brings the count to
        // asked + 2.
        idle();
        list.scrollBy(0, 40);
        assertEquals("paging goes on once the answer is handled", asked + 2, requests("posts"));
    }

    @Test
    public void pullToRefreshReplacesThePostsEvenWithoutArtwork() throws Exception {
        FakeServer.reply("/user/5/explore", explore(post(7, "Ann", art), "", "", ""));
        openExplore();
        firstRow(R.id.explore_posts_recycler_view);

        // The refreshed answer's artwork is MISSING, so the new row must show even though its
        // picture fails.
        FakeServer.reply("/user/5/explore", explore(post(8, "Bob", MISSING), "", "", ""));
        SwipeRefreshLayout layout = home.findViewById(R.id.explore_posts_swipe_refresh_layout);
        pullToRefresh(layout);
        idle();
        RecyclerView list = home.findViewById(R.id.explore_posts_recycler_view);
        waitFor(() -> list.getChildCount() > 0 && shows(row(list), MultiStateView.ViewState.CONTENT)
                && text(list.getChildAt(0), R.id.item_explore_posts_name_surname_text_view).equals("Bob Lee"));
        // The refresh spinner must stop once the new posts are shown.
        assertFalse(layout.isRefreshing());
    }

    @Test
    public void aRecycledPostRowKeepsItsOwnArtwork() throws Exception {
        // The two posts use different picture paths, so a mix-up between rows would show a
        // different bitmap.
        FakeServer.reply("/user/5/explore", explore(post(7, "Ann", art) + "," + post(8, "Bob", art2), "", "", ""));
        openExplore();
        View first = firstRow(R.id.explore_posts_recycler_view);
        View row = rebound(R.id.explore_posts_recycler_view);
        // The row bound last to item 0 must hold the very bitmap of the first row, not the second
        // item's late result.
        assertSame(artwork(first), artwork(row));
    }

    private static Object artwork(View row) {
        // Assumes the loaded drawable is a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.item_explore_posts_track_artwork_image_view)).getDrawable()).getBitmap();
    }

    @Test
    public void everyPageTellsItsListHowManyRowsItAdded() throws Exception {
        // Every page gets two items, the second made distinct by changing its id.
        FakeServer.reply("/user/5/explore", explore(post(7, "Ann", art) + "," + post(8, "Bob", art),
                song("Band", art, "") + "," + song("Solo", art, "").replace("s1", "s2"),
                ARTIST + "," + ARTIST.replace("a1", "a2"), EVENT + "," + EVENT.replace("\"event_id\":4", "\"event_id\":6")));
        openExplore();
        int[] lists = {R.id.explore_posts_recycler_view, R.id.explore_songs_recycler_view, R.id.explore_artists_recycler_view, R.id.explore_events_recycler_view};
        int[] layouts = {R.id.explore_posts_swipe_refresh_layout, R.id.explore_songs_swipe_refresh_layout, R.id.explore_artists_swipe_refresh_layout, R.id.explore_events_swipe_refresh_layout};
        for (int i = 0; i < lists.length; i++) {
            RecyclerView.Adapter<?> adapter = ((RecyclerView) home.findViewById(lists[i])).getAdapter();
            // Kept in an array so the anonymous observer can update it.
            int[] rows = {0};
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                // A full change resets the count, so rows[0] counts only insertions reported after
                // it.
                @Override public void onChanged() { rows[0] = 0; }
                @Override public void onItemRangeInserted(int start, int count) { rows[0] += count; }
            });
            pullToRefresh(home.findViewById(layouts[i]));
            idle();
            assertEquals(2, adapter.getItemCount());
            // Exactly two inserted rows must be reported, matching the two items added.
            assertEquals(2, rows[0]);
        }
    }

    @Test
    public void withoutAnAnswerEveryPageIsEmpty() {
        // No reply is registered for the explore path in this test.
        openExplore();
        assertEquals(0, ((RecyclerView) home.findViewById(R.id.explore_posts_recycler_view)).getAdapter().getItemCount());
        assertFalse(((SwipeRefreshLayout) home.findViewById(R.id.explore_posts_swipe_refresh_layout)).isRefreshing());
        // The posts page is checked by its item count above; the other three must each show their
        // EMPTY state.
        for (int id : new int[] {R.id.explore_songs_multi_state_view, R.id.explore_artists_multi_state_view, R.id.explore_events_multi_state_view}) {
            assertTrue(shows(home.findViewById(id), MultiStateView.ViewState.EMPTY));
        }
    }

    @Test
    public void aPromoEventWithoutATimeLeavesThePagesEmpty() {
        // The answer carries a valid event plus a promo event whose event_time is empty.
        FakeServer.reply("/user/5/explore", "{\"success\":true,\"events\":[" + EVENT + "],\"promo_events\":[{\"event_id\":1,"
                + "\"event_name\":\"P\",\"local_name\":\"L\",\"event_time\":\"\",\"event_coupon_code\":\"C\",\"event_latitude\":\"1\","
                + "\"event_longitude\":\"2\",\"event_image_url\":\"\"}]}");
        openExplore();
        // Despite EVENT being in the answer, the events page stays EMPTY.
        assertTrue(shows(home.findViewById(R.id.explore_events_multi_state_view), MultiStateView.ViewState.EMPTY));
    }

    @Test
    public void theSameSongArtistOrEventCountsOnceInASet() {
        Set<Object> set = new HashSet<>(Arrays.asList(
                new Track.Builder().setTrackId("s1").build(), new Track.Builder().setTrackId("s1").build(),
                new Artist("a1", "Band", null, null), new Artist("a1", "Band", null, null),
                new Event.EventBuilder().withId(4).build(), new Event.EventBuilder().withId(4).build()));
        // Six objects in three pairs built alike with the same id collapse to 3, so Track, Artist
        // and Event equality and hashing treat each pair as one.
        assertEquals(3, set.size());
    }

    @Test
    public void anEmptyLaterAnswerKeepsTheSongsAndArtistsShown() {
        String songs = song("Band", art, "") + "," + song("Band", art, "").replace("s1", "s2");
        FakeServer.reply("/user/5/explore", explore("", songs, ARTIST + "," + ARTIST.replace("a1", "a2"), ""));
        openExplore();
        // Later answers come back empty for every category.
        FakeServer.reply("/user/5/explore", explore("", "", "", ""));
        int asked = requests("tracks") + requests("artists");

        ((RecyclerView) home.findViewById(R.id.explore_songs_recycler_view)).scrollBy(0, 40);
        ((RecyclerView) home.findViewById(R.id.explore_artists_recycler_view)).scrollBy(0, 40);
        idle();
        // One scroll on each list must ask once per list: asked + 2.
        assertEquals(asked + 2, requests("tracks") + requests("artists"));
        // The empty later answer must not clear what was already shown.
        assertTrue(shows(home.findViewById(R.id.explore_songs_multi_state_view), MultiStateView.ViewState.CONTENT));
        assertTrue(shows(home.findViewById(R.id.explore_artists_multi_state_view), MultiStateView.ViewState.CONTENT));
    }

    @Test
    public void songsOpenTheArtistSearchThePlayerAndTheSharing() throws Exception {
        FakeServer.reply("/user/5/explore", explore("", song("Band", art, "http://p.example/1.mp3"), "", ""));
        openExplore();
        View row = firstRow(R.id.explore_songs_recycler_view);
        assertEquals("Tune", text(row, R.id.item_explore_track_title_text_view));
        // A non-empty preview_url makes the preview icon visible.
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_explore_track_preview_image_view).getVisibility());

        row.findViewById(R.id.item_explore_track_artist_text_view).performClick();
        Intent search = nextStarted();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        // A single artist name opens a search for it with the type "artist".
        assertEquals("Band", search.getStringExtra(EXTRA + "EXTRA_SEARCH_QUERY"));
        assertEquals("artist", search.getStringExtra(EXTRA + "EXTRA_SEARCH_QUERY_TYPE"));

        row.findViewById(R.id.item_explore_track_play_material_button).performClick();
        Intent player = nextStarted();
        assertEquals(OpenPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("Tune", player.<Track>getParcelableExtra(EXTRA + "EXTRA_TRACK").getName());

        row.findViewById(R.id.item_explore_track_share_material_button).performClick();
        idle();
        // The share dialog must be attached under its tag.
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("share_post_dialog_fragment").isAdded());
    }

    @Test
    public void aRecycledSongRowKeepsItsOwnSong() throws Exception {
        // The second song differs in id, title, artist and artwork.
        FakeServer.reply("/user/5/explore", explore("", song("Band", art, "") + "," + song("Solo", art2, "").replace("s1", "s2").replace("Tune", "Other"), "", ""));
        openExplore();
        firstRow(R.id.explore_songs_recycler_view);
        View row = rebound(R.id.explore_songs_recycler_view);
        // The row bound last to item 0 shows item 0's title and artist, not the second song's.
        assertEquals("Tune", text(row, R.id.item_explore_track_title_text_view));
        assertEquals("Band", text(row, R.id.item_explore_track_artist_text_view));
    }

    @Test
    public void songWithoutArtworkOrPreviewStillShowsAndSeveralArtistsOpenNoSearch() throws Exception {
        // Two artists ("A, B"), a missing picture and an empty preview.
        FakeServer.reply("/user/5/explore", explore("", song("A, B", MISSING, ""), "", ""));
        openExplore();
        View row = firstRow(R.id.explore_songs_recycler_view);
        assertEquals("Tune", text(row, R.id.item_explore_track_title_text_view));
        // An empty preview_url hides the preview icon.
        assertEquals(View.GONE, row.findViewById(R.id.item_explore_track_preview_image_view).getVisibility());
        row.findViewById(R.id.item_explore_track_artist_text_view).performClick();
        // With several artists, a tap on the artist line starts nothing.
        assertNull(nextStarted());
    }

    @Test
    public void songPreviewPlaysPausesAndStopsWhenClosed() throws Exception {
        // Every MediaPlayer created is set to emulate a real player's handling of calls made in
        // the wrong state.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        // The preview lasts 30500 ms, which the dialog shows at the start as "-0:30".
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://p.example/1.mp3"), new ShadowMediaPlayer.MediaInfo(30500, 0));
        FakeServer.reply("/user/5/explore", explore("", song("Band", art, "http://p.example/1.mp3"), "", ""));
        openExplore();
        firstRow(R.id.explore_songs_recycler_view).findViewById(R.id.item_explore_track_preview_image_view).performClick();
        idle();

        androidx.fragment.app.DialogFragment dialog = (androidx.fragment.app.DialogFragment)
                home.getSupportFragmentManager().findFragmentByTag("song_preview_dialog_fragment");
        View sheet = dialog.requireView();
        assertEquals("Tune", text(sheet, R.id.dialog_spotify_preview_player_title_text_view));
        assertTrue(shows(sheet.findViewById(R.id.dialog_spotify_preview_multi_state_view), MultiStateView.ViewState.CONTENT));
        assertTrue("opened from a song card, it plays at once", AudioPlayer.getInstance().isPlaying());
        assertEquals("-0:30", text(sheet, R.id.dialog_spotify_preview_duration_text_view));

        // Each tap toggles playback: the first pauses, the second resumes.
        sheet.findViewById(R.id.dialog_spotify_preview_play_pause_image_view).performClick();
        assertFalse(AudioPlayer.getInstance().isPlaying());
        sheet.findViewById(R.id.dialog_spotify_preview_play_pause_image_view).performClick();
        assertTrue(AudioPlayer.getInstance().isPlaying());

        dialog.dismiss();
        idle();
        // Dismissing the dialog must stop playback.
        assertFalse(AudioPlayer.getInstance().isPlaying());
        // Pauses the shared AudioPlayer once more so no later test finds it playing.
        AudioPlayer.getInstance().pause();
    }

    @Test
    public void artistCardShowsEvenWhenItsPictureFailsAndOpensTheArtist() throws Exception {
        FakeServer.reply("/user/5/explore", explore("", "", ARTIST, ""));
        openExplore();
        // The artist's picture is MISSING, yet the card must still reach its content state.
        View row = firstRow(R.id.explore_artists_recycler_view);
        assertEquals("Band", text(row, R.id.item_explore_artist_title_text_view));
        assertEquals("Rock • Indie Pop", text(row, R.id.item_explore_artist_genres_text_view));
        row.findViewById(R.id.item_explore_artist_view_material_button).performClick();
        Intent artist = nextStarted();
        assertEquals(ArtistActivity.class.getName(), artist.getComponent().getClassName());
        // The artist screen gets the id "a1".
        assertEquals("a1", artist.getStringExtra(EXTRA + "EXTRA_ARTIST_ID"));
    }

    @Test
    public void aRecycledArtistRowKeepsItsOwnArtistAndGenres() throws Exception {
        // The first artist has art and genres; the second ("Solo", "a2") has art2 and empty
        // genres.
        FakeServer.reply("/user/5/explore", explore("", "", ARTIST.replace(MISSING, art)
                + "," + ARTIST.replace("a1", "a2").replace("Band", "Solo").replace(MISSING, art2).replace("rock, indie pop", ""), ""));
        openExplore();
        firstRow(R.id.explore_artists_recycler_view);
        View row = rebound(R.id.explore_artists_recycler_view);
        // The row bound last to item 0 shows "Band", not "Solo".
        assertEquals("Band", text(row, R.id.item_explore_artist_title_text_view));

        // Both pictures are loaded now: the row shows the artist without genres, then the first.
        row = rebound(R.id.explore_artists_recycler_view);
        // After a binding to the artist without genres, binding to "Band" must make the genres
        // line visible again.
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_explore_artist_genres_text_view).getVisibility());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aRecycledEventRowShowsItsPlaceAndWithoutAMapAppATapShowsAnError() throws Exception {
        // The second event, id 6, has an empty location name.
        FakeServer.reply("/user/5/explore", explore("", "", "", EVENT + "," + EVENT.replace("\"event_id\":4", "\"event_id\":6").replace("Hall", "")));
        openExplore();
        RecyclerView list = home.findViewById(R.id.explore_events_recycler_view);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(row, 1);
        // Bound first to the event without a place, then to event 4.
        adapter.bindViewHolder(row, 0);
        TextView place = row.itemView.findViewById(R.id.item_explore_events_location_text_view);
        // Binding event 4 must make the place line visible again.
        assertEquals(View.VISIBLE, place.getVisibility());

        // Activities must now resolve, so the map intent finds no app and the tap fails.
        shadowOf(app).checkActivities(true);
        place.performClick();
        // The failed start is reported as a toast.
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eventShowsItsPlaceOpensTheMapAndTogglesTakingPart() throws Exception {
        FakeServer.reply("/user/5/explore", explore("", "", "", EVENT));
        // Makes the participate request succeed.
        FakeServer.reply("/user/5/participate-event", "{\"success\":true}");
        openExplore();
        // The map picture's address is hidden, so it never loads: the card shows without it.
        View row = firstRow(R.id.explore_events_recycler_view);
        assertEquals("Fest", text(row, R.id.item_explore_events_title_text_view));
        assertTrue(text(row, R.id.item_explore_events_location_text_view).startsWith("Hall"));

        row.findViewById(R.id.item_explore_events_location_text_view).performClick();
        String place = nextStarted().getData().toString();
        // The map intent's data carries the event's latitude 45.1 and longitude 9.2.
        assertTrue(place, place.contains("45.1") && place.contains("9.2"));

        TextView button = row.findViewById(R.id.item_explore_events_material_button);
        button.performClick();
        idle();
        assertEquals("Participating", button.getText().toString());
        // Taking part sends must_participate "true" for concert_id "4", the event id.
        assertEquals("true", FakeServer.last("/participate-event").params.get("must_participate"));
        assertEquals("4", FakeServer.last("/participate-event").params.get("concert_id"));

        // Drops all replies, so the second participate request gets no success answer.
        FakeServer.reset();
        button.performClick();
        idle();
        assertEquals("Participate", button.getText().toString());
        assertEquals("false", FakeServer.last("/participate-event").params.get("must_participate"));
        // Leaving is still sent as "false", and the missing success answer shows the error toast.
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eventShowsThreePeopleInCommonAndHowManyOthers() throws Exception {
        FakeServer.reply("/user/5/explore", explore("", "", "", EVENT));
        openExplore();
        RecyclerView people = firstRow(R.id.explore_events_recycler_view).findViewById(R.id.item_explore_events_users_in_common_recyclerview);
        idle();
        // Five people in common give 4 cells: three people plus one cell counting the other 5 - 3
        // = 2.
        assertEquals(4, people.getAdapter().getItemCount());
        waitFor(() -> people.getChildCount() == 4);
        // The last cell shows that remainder: "and 2 others".
        assertEquals("and 2 others", text(people.getChildAt(3), R.id.item_event_other_users_text_view));

        people.getChildAt(0).performClick();
        Intent profile = nextStarted();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The first person cell opens the profile of user 1, the first id in
        // participant_in_common.
        assertEquals(1, profile.getIntExtra(EXTRA + "EXTRA_PROFILE_ID", 0));
    }
}
