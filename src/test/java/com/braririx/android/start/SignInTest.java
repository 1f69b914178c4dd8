/*
 * Drives LoginActivity's form: typeAndSignIn types both fields and clicks the button, and loading
 * reads whether the button's MultiStateView shows its loading view. A /login success should store
 * the user id, username, token and typed password, then open the introduction, or Home once a
 * streaming service is stored. A null body should toast, restore the button and leave the form
 * filled. OfflineInstanceId replaces FirebaseInstanceId in tests that name it in @Config, failing
 * the id lookup and any delete made on the main thread; LogoutTest reuses it. The last test checks
 * the links and the extras the register screen receives.
 */
package com.braririx.android.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.braririx.android.R;
import com.braririx.android.data.prefs.PrefsStore;
import com.braririx.android.testing.AppTest;
import com.braririx.android.testing.FakeServer;
import com.braririx.android.ui.activity.ForgotPasswordActivity;
import com.braririx.android.ui.activity.HomeActivity;
import com.braririx.android.ui.activity.IntroductionActivity;
import com.braririx.android.ui.activity.LoginActivity;
import com.braririx.android.ui.activity.RegisterActivity;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.kennyc.view.MultiStateView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

/** The sign-in screen: its form, the button's loading state, where success leads, its links. */
public class SignInTest extends AppTest {

    /**
     * Each call starts a new activity, so the form begins empty. The click only starts the
     * sign-in, so callers run the looper to see it end.
     */
    private LoginActivity typeAndSignIn(String email, String password) {
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_email_edit_text)).setText(email);
        ((EditText) login.findViewById(R.id.login_password_edit_text)).setText(password);
        login.findViewById(R.id.login_sign_in_button).performClick();
        return login;
    }

    /**
     * True while the LOADING child of the button's MultiStateView is visible, which is how the
     * button shows a sign-in in progress.
     */
    private static boolean loading(LoginActivity login) {
        MultiStateView state = login.findViewById(R.id.login_button_multi_state_view);
        return state.getView(MultiStateView.ViewState.LOADING).getVisibility() == View.VISIBLE;
    }

    @Test
    public void signInStoresTheSessionAndOpensTheIntroduction() {
        FakeServer.reply("/login", LaunchScreenTest.LOGIN_OK);

        LoginActivity login = typeAndSignIn("ann@mail.example", "password1");
        // Before idle the reply has not yet been delivered to the main looper, so the button still
        // shows loading.
        assertTrue(loading(login));
        idle();

        assertFalse(loading(login));
        assertEquals("ann@mail.example", FakeServer.last("/login").params.get("email"));
        assertEquals("password1", FakeServer.last("/login").params.get("password"));
        assertEquals("5", pref("user_id"));
        assertEquals("ann", pref("username"));
        assertEquals("fresh", pref("token"));
        // The typed password is kept, and the launch screen later sends it again to sign in.
        assertEquals("password1", pref("password"));
        assertEquals(IntroductionActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void aChosenStreamingServiceLeadsHome() {
        // A stored favourite service makes the introduction unnecessary, so success leads straight
        // Home.
        PrefsStore.getInstance().putString(app, "favourite_streaming_service", "spotify");
        FakeServer.reply("/login", LaunchScreenTest.LOGIN_OK);

        typeAndSignIn("ann@mail.example", "password1");
        idle();

        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void failureShowsTheErrorAndKeepsTheForm() {
        // No reply is set, so FakeServer answers null, and the screen is expected to show this as
        // wrong credentials.
        LoginActivity login = typeAndSignIn("ann@mail.example", "wrong");
        idle();

        assertEquals("Wrong e-mail or password", ShadowToast.getTextOfLatestToast());
        assertFalse(loading(login));
        assertEquals("ann@mail.example", ((EditText) login.findViewById(R.id.login_email_edit_text)).getText().toString());
        assertEquals("wrong", ((EditText) login.findViewById(R.id.login_password_edit_text)).getText().toString());
        assertNull(nextStarted());
        assertFalse(login.isFinishing());
    }

    /** The push SDK as it is off line: no instance id comes, and a delete is refused on the main thread. */
    @Implements(FirebaseInstanceId.class)
    public static class OfflineInstanceId {
        /**
         * The field is static so tests can replace the latch, and it starts at one so a single
         * delete opens it.
         */
        static CountDownLatch deleted = new CountDownLatch(1);

        @Implementation
        protected Task<InstanceIdResult> getInstanceId() {
            // Fails as the SDK does when it cannot reach its service, so the sign-in never gets a
            // push token.
            return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
        }

        @Implementation
        protected void deleteInstanceId() throws IOException {
            // Comparing the current looper with the main looper tells whether the caller is on the
            // main thread.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                throw new IOException("MAIN_THREAD");
            }
            // Reached only off the main thread, so a latch at zero shows where the delete ran.
            deleted.countDown();
        }
    }

    @Test
    @Config(shadows = OfflineInstanceId.class)
    public void noInstanceIdGivesTheButtonBack() {
        LoginActivity login = typeAndSignIn("ann@mail.example", "password1");
        // The spinner animates for as long as it shows, so the looper runs a bounded number of tasks.
        for (int task = 0; task < 20 && loading(login); task++) {
            // Each pass runs a single queued task, so the check between passes sees the button
            // return, with at most 20 passes.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }

        assertFalse(loading(login));
        // The expected message is read from the app's string resource rather than written as a
        // literal.
        assertEquals(login.getString(R.string.generic_login_error), ShadowToast.getTextOfLatestToast());
        // No request is ever sent, because the missing instance id ends the sign-in before it.
        assertNull(FakeServer.last("/login"));
    }

    @Test
    public void linksOpenForgotPasswordAndCreateAccountWithWhatWasTyped() {
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_email_edit_text)).setText("ann@mail.example");
        ((EditText) login.findViewById(R.id.login_password_edit_text)).setText("password1");

        login.findViewById(R.id.login_forgot_password_text_view).performClick();
        assertEquals(ForgotPasswordActivity.class.getName(), nextStarted().getComponent().getClassName());

        // The register screen should receive both typed values as extras, under keys in the app's
        // bundle package.
        login.findViewById(R.id.login_create_account_material_button).performClick();
        Intent register = nextStarted();
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        assertEquals("ann@mail.example", register.getStringExtra("com.braririx.android.data.bundle.EXTRA_EMAIL"));
        assertEquals("password1", register.getStringExtra("com.braririx.android.data.bundle.EXTRA_PASSWORD"));
    }
}
