/*
 * Checks the artist page and its followers list against canned answers. artist(img) builds the
 * /artist/a1 body, and ProfileData and ProfileListsTest supply the follow and user list bodies and
 * the paging helpers. Each test queues its reply before open, because the page asks for the artist
 * while starting; with none queued the page closes. The Before step signs in as user 1, which is
 * why viewer_user_id is expected as "1".
 */
package com.braririx.android.profile;

import static com.braririx.android.profile.ProfileData.EXTRA;
import static com.braririx.android.profile.ProfileData.followResult;
import static com.braririx.android.profile.ProfileData.users;
import static com.braririx.android.profile.ProfileListsTest.openPaged;
import static com.braririx.android.profile.ProfileListsTest.rowsKept;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braririx.android.R;
import com.braririx.android.testing.AppTest;
import com.braririx.android.testing.FakeServer;
import com.braririx.android.ui.activity.ArtistActivity;
import com.braririx.android.ui.activity.ArtistFollowersListActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** An artist (ArtistActivity) and its followers (ArtistFollowersListActivity). */
public class ArtistTest extends AppTest {

    @Before
    public void forgetOtherTestsRequests() {
        signIn(1, "me");
    }

    private static String artist(String img) {
        // img goes inside quotes, so artist("null") sends the text "null", not JSON null. The
        // genres "rock,,pop" hold an empty entry, albums b1 and b2 share the name "First", and
        // followers_count 1200 is shown as "1.2k followers".
        return "{\"success\":true,\"result\":{\"artist\":{\"artist_id\":\"a1\",\"name\":\"Band\",\"img\":\"" + img + "\","
                + "\"genres\":\"rock,,pop\",\"followers_count\":1200,\"viewer_is_following_artist\":false},"
                + "\"albums\":[{\"album_id\":\"b1\",\"name\":\"First\",\"img\":\"\"},{\"album_id\":\"b2\",\"name\":\"First\",\"img\":\"\"},"
                + "{\"album_id\":\"b3\",\"name\":\"Second\",\"img\":\"\"}],"
                + "\"tracks\":[{\"track_id\":\"t1\",\"name\":\"Hit\",\"preview_url\":\"\",\"img\":\"\"}]}}";
    }

    /** As an artist row (ArtistAdapter, ArtistAdapter2) opens an artist. */
    private ArtistActivity open() {
        return start(ArtistActivity.class, new Intent(app, ArtistActivity.class).putExtra(EXTRA + "EXTRA_ARTIST_ID", "a1"));
    }

    /**
     * Counts the rows the list's adapter holds, not only those laid out.
     */
    private static int count(ArtistActivity screen, int listId) {
        return ((RecyclerView) screen.findViewById(listId)).getAdapter().getItemCount();
    }

    @Test
    public void artistPageThenFollowAndUnfollow() {
        FakeServer.reply("/artist/a1", artist("null"));
        ArtistActivity screen = open();

        assertEquals("1", FakeServer.last("/artist/a1").params.get("viewer_user_id"));
        List<String> texts = shownTexts(screen);
        assertTrue(texts.toString(), texts.containsAll(List.of("Band", "1.2k followers", "Hit", "Rock", "Pop")));
        // Three albums, two of them named "First", give two rows.
        assertEquals("one album a name", 2, count(screen, R.id.artist_albums_recycler_view));
        assertEquals(1, count(screen, R.id.artist_tracks_recycler_view));
        // "rock,,pop" gives two genre rows, shown as "Rock" and "Pop", with the empty entry
        // dropped.
        assertEquals(2, count(screen, R.id.artist_genres_recycler_view));
        // With no loadable picture the artist name stays white.
        assertEquals(Color.WHITE, ((TextView) screen.findViewById(R.id.artist_name_text_view)).getCurrentTextColor());

        // The reply says is_following true, which the button then shows as unfollow.
        FakeServer.reply("/follow", followResult(true));
        screen.findViewById(R.id.artist_follow_unfollow_material_button).performClick();
        idle();
        FakeServer.Request follow = FakeServer.last("/follow");
        assertEquals("a1", follow.params.get("follow_id"));
        assertEquals("artist", follow.params.get("type"));
        assertEquals("true", follow.params.get("must_follow"));
        // Following an artist sends no notification.
        assertEquals("false", follow.params.get("must_send_notification"));
        assertTrue(shownTexts(screen).contains(app.getString(R.string.unfollow)));

        // The second click sends must_follow false, and the false reply turns the button back to
        // follow.
        FakeServer.reply("/follow", followResult(false));
        screen.findViewById(R.id.artist_follow_unfollow_material_button).performClick();
        idle();
        assertEquals("false", FakeServer.last("/follow").params.get("must_follow"));
        assertTrue(shownTexts(screen).contains(app.getString(R.string.follow)));
    }

    @Test
    public void thePicturesColoursTintThePage() throws Exception {
        // An 8 × 8 solid red PNG in the cache folder; its absolute path is sent as img, so the
        // picture loads from a local file.
        Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        File file = new File(app.getCacheDir(), "artist.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        FakeServer.reply("/artist/a1", artist(file.getAbsolutePath()));
        ArtistActivity screen = open();
        ImageView picture = screen.findViewById(R.id.artist_pic_image_view);
        // Waits up to 100 rounds of 20 ms for the picture to load before the colours are compared.
        for (int i = 0; i < 100 && picture.getDrawable() == null; i++) {
            Thread.sleep(20);
            idle();
        }

        assertNotNull(picture.getDrawable());
        int title = ((TextView) screen.findViewById(R.id.artist_name_text_view)).getCurrentTextColor();
        // The back arrow is tinted with exactly the colour the artist name uses.
        assertEquals(title, ((ImageView) screen.findViewById(R.id.artist_back_arrow_image_view)).getImageTintList().getDefaultColor());
    }

    @Test
    public void anArtistThatDoesNotExistClosesThePage() {
        // No reply is queued, so the artist request gets no answer: the toast shows and the page
        // finishes.
        ArtistActivity screen = open();
        assertEquals(app.getString(R.string.artist_does_not_exist), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theArtistsFollowers() {
        FakeServer.reply("/artist/a1", artist("null"));
        open().findViewById(R.id.artist_followers_text_view).performClick();
        // Clicking the followers count starts ArtistFollowersListActivity with the same artist id.
        Intent intent = nextStarted();
        assertEquals(ArtistFollowersListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("a1", intent.getStringExtra(EXTRA + "EXTRA_ARTIST_ID"));

        // The first page holds bo and cy, ids 30 and 31, with "user_"-prefixed fields, and is
        // marked as one of 2 pages; the next page gets no answer.
        ArtistFollowersListActivity screen = openPaged(ArtistFollowersListActivity.class, intent,
                "/artist/a1/followers", users(2, "user_", "bo", "cy"), null);
        assertEquals("1", FakeServer.last("/artist/a1/followers").params.get("viewer_user_id"));
        // The screen uses the user artists layout ids, but not its "Artists" heading.
        assertFalse("not headed as the artists list", shownTexts(screen).contains("Artists"));
        RecyclerView list = rowsKept(screen, R.id.user_artists_list_multi_state_view, R.id.user_artists_recycler_view, 2);
        list.getChildAt(1).performClick();
        // The second row is cy, whose id is 31.
        assertEquals(31, nextStarted().getIntExtra(EXTRA + "EXTRA_PROFILE_ID", -1));
        // The back arrow finishes the screen.
        screen.findViewById(R.id.user_artists_back_arrow_image_view).performClick();
        assertTrue(screen.isFinishing());
    }
}
