/*
 * Drives the search screen under Robolectric against canned server replies: signInAndAnswer signs
 * in user 5 and registers RESULTS for /user/5/search before each test, and each test then starts
 * SearchActivity, types into the query field and advances time with runFor so the request goes
 * out. The helpers reach the three pager fragments through their pager tags, wait for a results
 * list to lay out its first row, and count the search requests FakeServer has recorded. Assertions
 * cover what was sent, what each page shows, which activity a row opens, the empty state, and
 * behaviour after recreation or with a query handed in through the intent.
 */
package com.braririx.android.explore;

import static com.braririx.android.explore.ExploreTest.EXTRA;
import static com.braririx.android.explore.ExploreTest.shows;
import static com.braririx.android.explore.ExploreTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.braririx.android.R;
import com.braririx.android.analytics.AudioPlayer;
import com.braririx.android.testing.AppTest;
import com.braririx.android.testing.FakeServer;
import com.braririx.android.ui.activity.ArtistActivity;
import com.braririx.android.ui.activity.ProfileActivity;
import com.braririx.android.ui.activity.SearchActivity;
import com.kennyc.view.MultiStateView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The search screen: one query, three pages of results (songs, artists, people). */
public class SearchTest extends AppTest {

    /**
     * One hit of each kind, under the keys that the request's type parameter names: artist a1
     * named Band, user 7 (ann, Ann Lee) and track t1 named Tune by Band. The tests read exactly
     * these values back from the rows and the intents.
     */
    static final String RESULTS = "{\"success\":true,\"result\":{"
            + "\"artist\":{\"artists\":[{\"artist_id\":\"a1\",\"name\":\"Band\",\"img\":\"/missing.png\",\"genres\":\"rock\"}]},"
            + "\"by_user\":{\"users\":[{\"user_id\":7,\"username\":\"ann\",\"name\":\"Ann\",\"surname\":\"Lee\"}]},"
            + "\"by_track_name\":{\"tracks\":[{\"track_id\":\"t1\",\"name\":\"Tune\",\"artist\":\"Band\",\"album\":\"A\","
            + "\"artwork_url\":\"/missing.png\"}]}}}";

    /**
     * Each test sets this from start or buildActivity. The helpers below read views and fragments
     * from it, so they can only be called after it is assigned.
     */
    private SearchActivity search;

    @Before
    public void signInAndAnswer() {
        // User id 5 is why every search URL in these tests is /user/5/search.
        signIn(5, "sam");
        FakeServer.reply("/user/5/search", RESULTS);
    }

    private View page(int position) {
        // FragmentPagerAdapter tags its fragments android:switcher:<pager id>:<position>. The
        // assertions show position 0 is songs, 1 is artists and 2 is people. requireView throws if
        // the fragment has no view yet.
        return search.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.search_view_pager + ":" + position).requireView();
    }

    /** The first result row of a page, once it is laid out. */
    private View firstRow(int position) throws InterruptedException {
        RecyclerView list = page(position).findViewById(R.id.search_result_recycler_view);
        // Rows appear only after the reply is parsed and the list is laid out, so this waits
        // instead of reading child 0 at once.
        waitFor(() -> list.getChildCount() > 0);
        return list.getChildAt(0);
    }

    /**
     * setText notifies the field's TextWatchers just as typing does.
     */
    private void type(String text) {
        ((EditText) search.findViewById(R.id.search_edit_text)).setText(text);
    }

    private int searches() {
        int count = 0;
        // Counts over every request FakeServer has recorded, so a second search for any query
        // would read as 2.
        for (FakeServer.Request request : FakeServer.requests()) if (request.url.endsWith("/search")) count++;
        return count;
    }

    @Test
    public void typingAQueryFillsTheThreePages() throws Exception {
        search = start(SearchActivity.class);
        ViewGroup indicator = search.findViewById(R.id.search_indicator_view);
        // The third indicator tab is labelled People, matching page 2.
        assertEquals("People", text(indicator.getChildAt(2), R.id.explore_indicator_item_text_view));

        // The text is typed with a leading @ but the request carries Band, so the test expects the
        // @ to be stripped before sending. runFor(500) gives the screen time to send.
        type("@Band");
        runFor(500);
        FakeServer.Request request = FakeServer.last("/user/5/search");
        assertEquals("Band", request.params.get("query"));
        assertEquals("artist,by_user,by_track_name", request.params.get("type"));

        View song = firstRow(0);
        assertEquals("Tune", text(song, R.id.profile_chronological_order_songs_item_title_text_view));
        assertEquals("Band", text(song, R.id.profile_chronological_order_songs_item_artist_text_view));
        assertEquals("Band", text(firstRow(1), R.id.artist_item_name_text_view));
        // The people row joins name and surname with a space and puts @ before the username.
        assertEquals("Ann Lee", text(firstRow(2), R.id.search_user_item_name_surname_text_view));
        assertEquals("@ann", text(firstRow(2), R.id.search_user_item_username_text_view));
    }

    @Test
    public void rowsOpenThePreviewTheArtistAndTheProfile() throws Exception {
        search = start(SearchActivity.class);
        type("Band");
        runFor(500);

        // An artist row starts ArtistActivity with artist_id as a string extra; a people row
        // starts ProfileActivity with user_id as an int extra.
        firstRow(1).performClick();
        Intent artist = nextStarted();
        assertEquals(ArtistActivity.class.getName(), artist.getComponent().getClassName());
        assertEquals("a1", artist.getStringExtra(EXTRA + "EXTRA_ARTIST_ID"));

        firstRow(2).performClick();
        Intent profile = nextStarted();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(7, profile.getIntExtra(EXTRA + "EXTRA_PROFILE_ID", 0));

        // A song without a preview opens a sheet that only offers sharing and the player.
        firstRow(0).performClick();
        // Lets the dialog fragment's transaction commit, so the sheet can be found by its tag.
        idle();
        View sheet = ((DialogFragment) search.getSupportFragmentManager().findFragmentByTag("song_preview_dialog_fragment")).requireView();
        assertEquals("Tune", text(sheet, R.id.dialog_spotify_preview_player_title_text_view));
        // The track in RESULTS has no preview URL, so the seek bar stays hidden, the sheet shows
        // content rather than loading, and the shared AudioPlayer is not playing.
        assertEquals(View.GONE, sheet.findViewById(R.id.dialog_spotify_preview_current_seek_bar).getVisibility());
        assertTrue(shows(sheet.findViewById(R.id.dialog_spotify_preview_multi_state_view), MultiStateView.ViewState.CONTENT));
        assertFalse(AudioPlayer.getInstance().isPlaying());
    }

    @Test
    public void onlyTheSettledTextIsSearchedAndAnEmptyOneIsNotSent() throws Exception {
        search = start(SearchActivity.class);
        // B is replaced after 200 ms, then Ba is left for 500 ms. Exactly one request, for Ba,
        // means a 200 ms pause is too short to start a search.
        type("B");
        runFor(200);
        type("Ba");
        runFor(500);
        assertEquals(1, searches());
        assertEquals("Ba", FakeServer.last("/search").params.get("query"));
        // Waits for the Ba results to show, so that the empty state checked below replaces real
        // rows.
        firstRow(0);

        // Clearing the field sends nothing (the count stays 1) and turns all three pages to EMPTY.
        type("");
        runFor(500);
        assertEquals(1, searches());
        for (int i = 0; i < 3; i++) {
            assertTrue(shows(page(i).findViewById(R.id.search_result_multi_state_view), MultiStateView.ViewState.EMPTY));
        }
    }

    @Test
    public void anArtistNameHandedInIsSearchedOnTheArtistsPage() throws Exception {
        // The answer comes after the screen is laid out, as from a real server.
        ShadowPausedAsyncTask.overrideExecutor(task -> new Handler(Looper.getMainLooper()).postDelayed(task, 100));
        // Query type artist selects page 1, and the query text is in the field before any reply
        // arrives. runFor(600) outlasts the 100 ms delay set above, and a single search shows the
        // handed-in query was searched once.
        search = start(SearchActivity.class, new Intent(app, SearchActivity.class)
                .putExtra(EXTRA + "EXTRA_SEARCH_QUERY", "Band")
                .putExtra(EXTRA + "EXTRA_SEARCH_QUERY_TYPE", "artist"));
        assertEquals(1, ((ViewPager) search.findViewById(R.id.search_view_pager)).getCurrentItem());
        assertEquals("Band", ((EditText) search.findViewById(R.id.search_edit_text)).getText().toString());
        runFor(600);
        assertEquals(1, searches());
        assertEquals("Band", text(firstRow(1), R.id.artist_item_name_text_view));
    }

    @Test
    public void aRecreatedSearchFillsThePagesItShows() throws Exception {
        // recreate() destroys and rebuilds the activity as a configuration change would, so the
        // pager's fragments come back from saved state. Typing afterwards must still fill the
        // songs page.
        search = Robolectric.buildActivity(SearchActivity.class).setup().recreate().get();
        type("Band");
        runFor(500);
        assertEquals("Tune", text(firstRow(0), R.id.profile_chronological_order_songs_item_title_text_view));
    }

    @Test
    public void withoutAnAnswerThePagesAreEmpty() {
        // Called before start, so the canned reply from signInAndAnswer is not expected back. The
        // search still goes out once, all three pages end EMPTY and no activity is launched.
        FakeServer.reset();
        search = start(SearchActivity.class);
        type("Band");
        runFor(500);
        assertEquals(1, searches());
        for (int i = 0; i < 3; i++) {
            assertTrue(shows(page(i).findViewById(R.id.search_result_multi_state_view), MultiStateView.ViewState.EMPTY));
        }
        assertNull(nextStarted());
    }
}
