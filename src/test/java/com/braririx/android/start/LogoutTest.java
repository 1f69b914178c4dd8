/*
 * Tests LogoutActivity with a stored session plus one extra session key. logOut signs in, starts
 * the screen and runs the main looper so the logout request and its reply complete. A success
 * reply on the user's logout path should clear the key and restart at LaunchScreenActivity in a
 * fresh task. No reply should toast, keep the key and start nothing, and the activity finishes in
 * both cases. One test swaps in the SignInTest instance-id shadow to see the push token deleted on
 * another thread.
 */
package com.braririx.android.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.braririx.android.data.prefs.PrefsStore;
import com.braririx.android.testing.AppTest;
import com.braririx.android.testing.FakeServer;
import com.braririx.android.ui.activity.LaunchScreenActivity;
import com.braririx.android.ui.activity.LogoutActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Log out, as the settings screen starts it. */
public class LogoutTest extends AppTest {

    /**
     * The request goes to /user/<id>/logout, with id 5 from signIn, which is why the tests
     * register their reply under /user/5/logout.
     */
    private LogoutActivity logOut() {
        signIn(5, "ann");
        PrefsStore.getInstance().putString(app, LaunchScreenTest.SESSION_KEY, "value");
        LogoutActivity logout = start(LogoutActivity.class);
        idle();
        return logout;
    }

    @Test
    public void clearsTheSessionAndStartsOverAtTheLaunchScreen() {
        FakeServer.reply("/user/5/logout", "{\"success\":true}");

        LogoutActivity logout = logOut();

        assertEquals("get", FakeServer.last("/user/5/logout").method);
        assertNull(pref(LaunchScreenTest.SESSION_KEY));
        Intent next = nextStarted();
        assertEquals(LaunchScreenActivity.class.getName(), next.getComponent().getClassName());
        // a new task without the signed-in screens beneath: back cannot return to them
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                next.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertTrue(logout.isFinishing());
    }

    @Test
    @Config(shadows = SignInTest.OfflineInstanceId.class)
    public void thePushTokenIsDeletedOffTheMainThread() throws InterruptedException {
        // A fresh latch is set on each run because the static one may already be at zero from an
        // earlier test.
        SignInTest.OfflineInstanceId.deleted = new CountDownLatch(1);
        logOut();
        // The shadow throws on the main thread and counts down only on another thread, so reaching
        // zero within five seconds shows that the delete ran off the main thread.
        assertTrue(SignInTest.OfflineInstanceId.deleted.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void noReplyShowsAnErrorAndKeepsTheSession() {
        LogoutActivity logout = logOut();

        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        assertEquals("value", pref(LaunchScreenTest.SESSION_KEY));
        // With no reply FakeServer returns null, and the activity must not move on to any screen.
        assertNull(nextStarted());
        assertTrue(logout.isFinishing());
    }
}
