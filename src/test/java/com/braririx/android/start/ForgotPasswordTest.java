/*
 * Checks ForgotPasswordActivity as opened from the sign-in screen's link. send opens the screen
 * from the recorded intent, types the e-mail, taps send and idles. A valid e-mail with a success
 * reply posts the address to /forgot-password, toasts the confirmation and closes. An invalid one
 * gets a field error and sends nothing. A valid one with no reply toasts a generic error and
 * closes anyway.
 */
package com.braririx.android.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.braririx.android.R;
import com.braririx.android.testing.AppTest;
import com.braririx.android.testing.FakeServer;
import com.braririx.android.ui.activity.ForgotPasswordActivity;
import com.braririx.android.ui.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Forgot password, opened from the sign-in screen's link. */
public class ForgotPasswordTest extends AppTest {

    private ForgotPasswordActivity send(String email) {
        LoginActivity login = start(LoginActivity.class);
        login.findViewById(R.id.login_forgot_password_text_view).performClick();
        ForgotPasswordActivity screen = start(ForgotPasswordActivity.class, nextStarted());
        ((EditText) screen.findViewById(R.id.forgot_password_email_edit_text)).setText(email);
        screen.findViewById(R.id.forgot_password_send_email_button).performClick();
        // Idling lets the request and its callback complete before the caller asserts.
        idle();
        return screen;
    }

    @Test
    public void sendsTheResetEmail() {
        FakeServer.reply("/forgot-password", "{\"success\":true}");

        ForgotPasswordActivity screen = send("ann@mail.example");

        assertEquals("ann@mail.example", FakeServer.last("/forgot-password").params.get("email"));
        assertEquals("We sent you an e-mail to reset your password", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anInvalidEmailIsRefusedAndNoReplyIsAnError() {
        // "ann" is not a valid address, so the field shows an error and no request is made.
        ForgotPasswordActivity screen = send("ann");
        assertEquals("Insert a valid e-mail address",
                ((EditText) screen.findViewById(R.id.forgot_password_email_edit_text)).getError());
        assertNull(FakeServer.last("/forgot-password"));
        assertFalse(screen.isFinishing());

        screen = send("ann@mail.example");
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        // Unlike an invalid address, a failed request also closes the screen.
        assertTrue(screen.isFinishing());
    }
}
