/*
 * Tests SessionManager.handleTokenError, which tasks call with each server reply. A failure with a
 * cause other than a bad token returns false and sends nothing. "Token not valid" returns true and
 * signs in again with the stored email and password, storing the new token. The second test runs a
 * LogoutTask on a real background thread; its logout reply is a token error and /login gets no
 * reply. That run should clear the session, set a restart flag and start the launch screen.
 */
package com.braririx.android.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.braririx.android.analytics.SessionManager;
import com.braririx.android.api.task.LogoutTask;
import com.braririx.android.data.prefs.PrefsStore;
import com.braririx.android.testing.AppTest;
import com.braririx.android.testing.FakeServer;
import com.braririx.android.ui.activity.LaunchScreenActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Executors;

/** Keeping a session: the tasks hand each reply to SessionManager.handleTokenError. */
public class SessionTest extends AppTest {

    /**
     * The reply that handleTokenError is expected to treat as an invalid token.
     */
    private static final String TOKEN_NOT_VALID = "{\"success\":false,\"cause\":\"Token not valid\"}";

    @Test
    public void anInvalidTokenSignsInAgainWithTheStoredCredentials() {
        signIn(5, "ann");
        FakeServer.reply("/login", LaunchScreenTest.LOGIN_OK);

        // A failure with any other cause is left to the caller, so the result is false and no
        // /login request is made.
        assertFalse(SessionManager.handleTokenError(app, "{\"success\":false,\"cause\":\"Post not found\"}"));
        assertNull(FakeServer.last("/login"));

        assertTrue(SessionManager.handleTokenError(app, TOKEN_NOT_VALID));
        assertEquals("ann@mail.example", FakeServer.last("/login").params.get("email"));
        assertEquals("password1", FakeServer.last("/login").params.get("password"));
        assertEquals("fresh", pref("token"));
    }

    @Test
    public void aFailedSignInOnTheTasksThreadClearsTheSessionAndRestarts() throws Exception {
        signIn(5, "ann");
        PrefsStore.getInstance().putString(app, LaunchScreenTest.SESSION_KEY, "value");
        FakeServer.reply("/user/5/logout", TOKEN_NOT_VALID);
        // no reply to /login: signing in again fails
        ShadowPausedAsyncTask.overrideExecutor(Executors.newSingleThreadExecutor());

        // AppTest runs AsyncTask work inline on the calling thread, but the executor set just
        // above puts this task's work on its own thread instead.
        LogoutTask task = new LogoutTask(app, null);
        task.execute();
        // get() blocks until the background work on the single-thread executor ends, and the
        // task's result is expected to be false.
        assertFalse(task.get());
        // Work that the task posted back to the main looper runs here, before the toast and
        // restart are checked.
        idle();

        assertEquals("Could not sign you in", ShadowToast.getTextOfLatestToast());
        assertNull(pref(LaunchScreenTest.SESSION_KEY));
        // The restart flag is stored as the string "true".
        assertEquals("true", pref("is_restarting_app"));
        assertEquals(LaunchScreenActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
