package com.braririx.android.home;

import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.recyclerview.widget.RecyclerView;

import com.braririx.android.R;
import com.braririx.android.testing.AppTest;
import com.braririx.android.testing.FakeServer;
import com.braririx.android.ui.activity.HomeActivity;

import org.junit.Before;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/** Home with a signed-in user 5, and the feed's server answers built from a few parts. */
public abstract class HomeAppTest extends AppTest {

    /** A light artwork, so that its colours and its darkening show. */
    protected static final int ARTWORK_COLOR = Color.rgb(250, 240, 200);
    protected String artworkPath;

    @Before
    public void signInWithArtwork() throws IOException {
        signIn(5, "me");
        Bitmap artwork = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        artwork.eraseColor(ARTWORK_COLOR);
        File file = new File(app.getCacheDir(), "artwork.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            artwork.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        artworkPath = file.getAbsolutePath();
    }

    /** One post as the server sends it: 2 likes, 1 comment, 4 listeners. */
    protected String track(int postId, String artist) {
        return "{\"post_id\":" + postId + ",\"id\":\"t" + postId + "\",\"name\":\"Song " + postId + "\",\"album\":\"Album\","
                + "\"artist\":\"" + artist + "\",\"artwork_url\":\"" + artworkPath + "\",\"preview_url\":\"\",\"youtube_url\":\"\","
                + "\"likes\":2,\"comments\":1,\"listen_time\":\"1000\",\"listen_count\":3,\"num_of_users_who_listened_preview\":4}";
    }

    protected static String group(int userId, String name, String... tracks) {
        return "{\"user_id\":" + userId + ",\"name\":\"" + name + "\",\"surname\":\"Lee\",\"username\":\"" + name.toLowerCase()
                + "\",\"tracks\":[" + String.join(",", tracks) + "]}";
    }

    /** Answers the feed's next requests with the given page total and groups. */
    protected static void replyFeed(int pages, String... groups) {
        FakeServer.reply("/user/5/feed", "{\"pages\":" + pages + ",\"result\":{\"feed\":[" + String.join(",", groups) + "]}}");
    }

    protected HomeActivity startHome() throws InterruptedException {
        HomeActivity home = start(HomeActivity.class);
        waitFor(() -> false, 10);
        return home;
    }

    /** Runs the main looper until done holds, while Glide loads artwork on its own threads. */
    protected static void waitFor(BooleanSupplier done, int rounds) throws InterruptedException {
        for (int i = 0; i < rounds && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(30);
        }
        idle();
    }

    protected static RecyclerView feedList(HomeActivity home) {
        return home.findViewById(R.id.home_feed_recycler_view);
    }

    protected static void clickTab(HomeActivity home, int itemId) {
        home.findViewById(itemId).performClick();
        runFor(1000);
    }
}
