/*
 * Checks what LaunchScreenActivity does with a session already stored by signIn. Given a /login
 * reply, it should send the stored email, password and push token, keep the new token and open
 * Home. With no reply FakeServer returns a null body, and the screen should clear the session
 * keys, toast and open sign-in. With no active network it should show a snackbar and make no
 * request, and the snackbar's action should restart the launch screen. LOGIN_OK and SESSION_KEY
 * are shared with the other tests in this package.
 */
package com.braririx.android.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.braririx.android.data.prefs.PrefsStore;
import com.braririx.android.testing.AppTest;
import com.braririx.android.testing.FakeServer;
import com.braririx.android.ui.activity.HomeActivity;
import com.braririx.android.ui.activity.LaunchScreenActivity;
import com.braririx.android.ui.activity.LoginActivity;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import app.strings.StringDecoder;

/** The launcher with stored credentials: signed in again, or told why not. */
public class LaunchScreenTest extends AppTest {

    /**
     * A successful sign-in reply for user 5 whose token "fresh" differs from the "token5" that
     * signIn stores, so a test can tell the token was replaced.
     */
    static final String LOGIN_OK = "{\"success\":true,\"result\":{\"user_id\":5,\"name\":\"Ann\","
            + "\"surname\":\"Lee\",\"username\":\"ann\",\"token\":\"fresh\",\"hidden_from_map\":false}}";
    /** One of the keys PrefsStore.clearNotificationKeys removes (their names are hidden). */
    static final String SESSION_KEY = StringDecoder.decode(-6209563956009L);

    @Test
    public void storedCredentialsSignInThenHome() {
        signIn(5, "ann");
        FakeServer.reply("/login", LOGIN_OK);

        LaunchScreenActivity launch = start(LaunchScreenActivity.class);
        idle();

        FakeServer.Request login = FakeServer.last("/login");
        assertEquals("ann@mail.example", login.params.get("email"));
        assertEquals("password1", login.params.get("password"));
        // getToken returns the same token on each call until it is deleted, so a fresh call gives
        // the value the screen should have sent.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), login.params.get("firebase_token"));
        assertEquals("fresh", pref("token"));
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(launch.isFinishing());
    }

    @Test
    public void failedSignInClearsTheSessionAndOpensSignIn() {
        signIn(5, "ann");
        PrefsStore.getInstance().putString(app, SESSION_KEY, "value");
        // no reply: the server's body is null

        LaunchScreenActivity launch = start(LaunchScreenActivity.class);
        idle();

        assertEquals("Could not sign you in", ShadowToast.getTextOfLatestToast());
        // The key written before the start must be gone after the failed sign-in.
        assertNull(pref(SESSION_KEY));
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(launch.isFinishing());
    }

    @Test
    public void noNetworkShowsTheSnackbarWhoseRetryRestarts() {
        signIn(5, "ann");
        // A null active network makes the app see no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        LaunchScreenActivity launch = start(LaunchScreenActivity.class);
        // runFor advances the main looper's clock by 1500 ms, the same wait StartTest gives the
        // launch screen's timer, so delayed work runs; idle alone runs only what is due now.
        runFor(1500);

        assertTrue(shownTexts(launch).contains("No network connection"));
        // No request reached /login, because the missing connection stops the sign-in before it is
        // sent.
        assertNull(FakeServer.last("/login"));
        // Clicks the snackbar's retry action through the Material library's own view id.
        launch.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertEquals(LaunchScreenActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(launch.isFinishing());
    }
}
