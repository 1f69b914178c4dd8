/*
 * Tests OpenPlayerActivity, opened with PostJobTest's track for post 5. It asks /listen-on for the
 * track's links in the stored favourite streaming service, reports a listen on /listen-preview/5,
 * opens one link with ACTION_VIEW and finishes. With no reply it shows the error toast and starts
 * nothing.
 */
package com.braririx.android.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.braririx.android.R;
import com.braririx.android.data.prefs.PrefsStore;
import com.braririx.android.testing.FakeServer;
import com.braririx.android.ui.activity.OpenPlayerActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Play a post in the chosen streaming app: the service's links, the first one opened. */
public class OpenPlayerTest extends PostJobTest {

    private OpenPlayerActivity open() {
        // As the post screen's play button opens it.
        OpenPlayerActivity player = start(OpenPlayerActivity.class,
                new Intent(app, OpenPlayerActivity.class).putExtra(EXTRA + "EXTRA_TRACK", track(0, 0)));
        idle();
        return player;
    }

    @Test
    public void firstLinkByNameOpensInTheApp() {
        signIn(9, "bob");
        // This stored value is sent as the streaming_service parameter.
        PrefsStore.getInstance().putString(app, "favourite_streaming_service", "spotify");
        // Two links. The one opened is the one named "app", listed second, not the first in the
        // array.
        FakeServer.reply("/listen-on", "{\"success\":true,\"result\":{\"links\":["
                + "{\"name\":\"Web\",\"url\":\"https://web.example/t1\"},{\"name\":\"app\",\"url\":\"spotify:track:t1\"}]}}");
        OpenPlayerActivity player = open();
        FakeServer.Request links = FakeServer.last("/listen-on");
        assertEquals("t1", links.params.get("track_id"));
        assertEquals("spotify", links.params.get("streaming_service"));
        assertEquals("5", FakeServer.last("/listen-preview/5").params.get("post_id"));
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("spotify:track:t1", view.getDataString());
        assertTrue(player.isFinishing());
    }

    @Test
    public void noLinksSaySo() {
        signIn(9, "bob");
        open();
        assertEquals(app.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        assertEquals(null, nextStarted());
    }
}
