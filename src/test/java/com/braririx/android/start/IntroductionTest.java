/*
 * Drives IntroductionActivity through its pages with a session stored by signIn. The general
 * page's button moves the ViewPager forward, and back moves it back or, on the first page, starts
 * the device home screen. The service page either skips or opens LinkToPlayerActivity. In the
 * linking test the link screen's WebView is handed a callback page so the chosen service is
 * stored; RESULT_OK then goes back to the introduction, which should open HomeActivity and finish.
 * A third test starts the link screen with no extras.
 */
package com.braririx.android.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import com.braririx.android.R;
import com.braririx.android.testing.AppTest;
import com.braririx.android.ui.activity.HomeActivity;
import com.braririx.android.ui.activity.IntroductionActivity;
import com.braririx.android.ui.activity.LinkToPlayerActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The introduction: continue, link a streaming service or skip, then Home. */
public class IntroductionTest extends AppTest {

    /**
     * Reads the pager's current index, where 0 is the general page and 1 the streaming-service
     * page.
     */
    private static int page(IntroductionActivity intro) {
        return ((ViewPager) intro.findViewById(R.id.intro_view_pager)).getCurrentItem();
    }

    @Test
    public void continueThenSkipLeadsHome() {
        signIn(5, "ann");
        IntroductionActivity intro = start(IntroductionActivity.class);

        // On the first page back is expected to send the user to the device home screen, which the
        // next started intent shows.
        intro.onBackPressed();
        Intent deviceHome = nextStarted();
        assertEquals(Intent.ACTION_MAIN, deviceHome.getAction());
        assertTrue(deviceHome.hasCategory(Intent.CATEGORY_HOME));

        intro.findViewById(R.id.intro_general_button).performClick();
        assertEquals(1, page(intro));
        // From page 1 back returns to page 0 instead of leaving, so a second click is needed to
        // reach the service page again for the skip.
        intro.onBackPressed();
        assertEquals(0, page(intro));
        intro.findViewById(R.id.intro_general_button).performClick();

        intro.findViewById(R.id.intro_service_skip_button).performClick();
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void linkingSpotifyStoresItThenLeadsHome() {
        signIn(5, "ann");
        IntroductionActivity intro = start(IntroductionActivity.class);
        intro.findViewById(R.id.intro_general_button).performClick();
        intro.findViewById(R.id.intro_service_spotify_wrapper).performClick();

        Intent linkIntent = nextStarted();
        assertEquals(LinkToPlayerActivity.class.getName(), linkIntent.getComponent().getClassName());
        LinkToPlayerActivity link = start(LinkToPlayerActivity.class, linkIntent);
        WebView webView = link.findViewById(R.id.link_to_player_webview);
        // Calling onPageFinished with the callback URL plays the end of the login that the WebView
        // would load; the link screen should then store "spotify", set RESULT_OK and finish.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://music-link.example/players-login/spotify/callback.php?code=1");

        assertEquals("spotify", pref("favourite_streaming_service"));
        assertEquals(Activity.RESULT_OK, shadowOf(link).getResultCode());
        assertTrue(link.isFinishing());
        // With a service stored, the introduction no longer needs the user to choose one.
        assertFalse(IntroductionActivity.needsStreamingServiceChoice(app));

        // Robolectric does not pass the link screen's result back by itself; receiveResult hands
        // the intent and RESULT_OK to the introduction's onActivityResult.
        shadowOf(intro).receiveResult(linkIntent, Activity.RESULT_OK, null);
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void linkScreenWithoutAPlayerNameCloses() {
        // A bare intent carries no player name extra, so the link screen should toast and finish
        // at once.
        LinkToPlayerActivity link = start(LinkToPlayerActivity.class);
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        assertTrue(link.isFinishing());
    }
}
