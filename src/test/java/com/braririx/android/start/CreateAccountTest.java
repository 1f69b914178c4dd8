/*
 * Checks account creation across LoginActivity, RegisterActivity and PrivacyPolicyActivity.
 * openFromSignIn carries the typed e-mail and password from sign-in into the register screen
 * through the "create account" intent. agree then fills the remaining fields and taps agree, which
 * posts to /register. Register reports one field error per tap, in screen order, and starts
 * nothing until all fields pass. A successful reply stores user_id and token and opens the
 * introduction. A refusal toasts the server's cause, and no reply toasts a generic error.
 */
package com.braririx.android.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.braririx.android.R;
import com.braririx.android.testing.AppTest;
import com.braririx.android.testing.FakeServer;
import com.braririx.android.ui.activity.IntroductionActivity;
import com.braririx.android.ui.activity.LoginActivity;
import com.braririx.android.ui.activity.PrivacyPolicyActivity;
import com.braririx.android.ui.activity.RegisterActivity;
import com.kennyc.view.MultiStateView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Creating an account: RegisterActivity checks the fields, PrivacyPolicyActivity's "agree" registers. */
public class CreateAccountTest extends AppTest {

    /**
     * Every intent extra key the app uses begins with this prefix.
     */
    private static final String EXTRA = "com.braririx.android.data.bundle.";

    private static void type(RegisterActivity register, int id, String text) {
        ((EditText) register.findViewById(id)).setText(text);
    }

    private static CharSequence error(RegisterActivity register, int id) {
        return ((EditText) register.findViewById(id)).getError();
    }

    /** The register screen as the sign-in screen's "create account" opens it. */
    private RegisterActivity openFromSignIn(String email, String password) {
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_email_edit_text)).setText(email);
        ((EditText) login.findViewById(R.id.login_password_edit_text)).setText(password);
        login.findViewById(R.id.login_create_account_material_button).performClick();
        // Started from the recorded intent, so the e-mail and password arrive as extras rather
        // than being typed again.
        return start(RegisterActivity.class, nextStarted());
    }

    private PrivacyPolicyActivity agree() {
        RegisterActivity register = openFromSignIn("ann@mail.example", "password1");
        // Extra spaces and the surrounding @ signs are there to check the cleanup: the request
        // carries "Ann Marie" and "ann".
        type(register, R.id.register_part_two_name_edit_text, "  Ann   Marie ");
        type(register, R.id.register_part_two_surname_edit_text, "Lee");
        type(register, R.id.register_part_two_username_edit_text, "@ann@");
        register.findViewById(R.id.register_part_two_sign_up_button).performClick();
        PrivacyPolicyActivity policy = start(PrivacyPolicyActivity.class, nextStarted());
        policy.findViewById(R.id.privacy_policy_i_agree_card_view).performClick();
        return policy;
    }

    private static boolean loading(PrivacyPolicyActivity policy) {
        MultiStateView state = policy.findViewById(R.id.privacy_policy_i_agree_multi_state_view);
        // The LOADING view of the MultiStateView is visible only while the register request is
        // pending.
        return state.getView(MultiStateView.ViewState.LOADING).getVisibility() == View.VISIBLE;
    }

    @Test
    public void fieldsAreCheckedInScreenOrderThenHandedToThePrivacyPolicy() {
        // Both values are invalid, so the first tap stops at the e-mail and the next field's check
        // waits for the next tap.
        RegisterActivity register = openFromSignIn("not-an-email", "short");
        View signUp = register.findViewById(R.id.register_part_two_sign_up_button);

        signUp.performClick();
        assertEquals("Insert a valid e-mail address", error(register, R.id.register_part_two_email_edit_text));
        type(register, R.id.register_part_two_email_edit_text, "ann@mail.example");
        signUp.performClick();
        assertEquals("The password needs at least 8 characters", error(register, R.id.register_part_two_password_edit_text));
        type(register, R.id.register_part_two_password_edit_text, "password1");
        signUp.performClick();
        assertEquals("Insert your name", error(register, R.id.register_part_two_name_edit_text));
        type(register, R.id.register_part_two_name_edit_text, "  Ann   Marie ");
        signUp.performClick();
        assertEquals("Insert your surname", error(register, R.id.register_part_two_surname_edit_text));
        type(register, R.id.register_part_two_surname_edit_text, "Lee");
        // A username made only of @ signs is refused.
        type(register, R.id.register_part_two_username_edit_text, "@@");
        signUp.performClick();
        assertEquals("Insert a valid username", error(register, R.id.register_part_two_username_edit_text));
        // No screen is started while any field fails.
        assertNull(nextStarted());

        type(register, R.id.register_part_two_username_edit_text, "@ann@");
        signUp.performClick();
        Intent next = nextStarted();
        assertEquals(PrivacyPolicyActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ann@mail.example", next.getStringExtra(EXTRA + "EXTRA_EMAIL"));
        assertEquals("password1", next.getStringExtra(EXTRA + "EXTRA_PASSWORD"));
        // The name travels under the EXTRA_POST_ID key, trimmed and with runs of spaces collapsed
        // to one.
        assertEquals("Ann Marie", next.getStringExtra(EXTRA + "EXTRA_POST_ID"));
        assertEquals("Lee", next.getStringExtra(EXTRA + "EXTRA_SURNAME"));
        assertEquals("ann", next.getStringExtra(EXTRA + "EXTRA_USERNAME"));
    }

    @Test
    public void agreeRegistersAndANewUserWithoutServiceGetsTheIntroduction() {
        FakeServer.reply("/register", "{\"success\":true,\"result\":{\"user_id\":9,\"name\":\"Ann Marie\","
                + "\"surname\":\"Lee\",\"username\":\"ann\",\"token\":\"tok9\",\"linked_to_spotify\":false}}");

        PrivacyPolicyActivity policy = agree();
        // Loading shows right after the tap, before idling lets the request complete.
        assertTrue(loading(policy));
        idle();

        FakeServer.Request request = FakeServer.last("/register");
        assertEquals("ann@mail.example", request.params.get("email"));
        assertEquals("password1", request.params.get("password"));
        assertEquals("Ann Marie", request.params.get("name"));
        assertEquals("Lee", request.params.get("surname"));
        assertEquals("ann", request.params.get("username"));
        // Both values are stored as strings taken from the reply's result.
        assertEquals("9", pref("user_id"));
        assertEquals("tok9", pref("token"));
        // With linked_to_spotify false in the reply, the next screen is the introduction.
        assertEquals(IntroductionActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(policy.isFinishing());
    }

    @Test
    public void aRefusalShowsItsCauseAndNoReplyAnError() {
        FakeServer.reply("/register", "{\"success\":false,\"result\":{\"cause\":\"Username not available\"}}");
        PrivacyPolicyActivity policy = agree();
        idle();
        assertEquals("Username not available", ShadowToast.getTextOfLatestToast());
        // After a refusal the loading state is cleared and the screen stays open for another try.
        assertFalse(loading(policy));
        assertFalse(policy.isFinishing());

        // Resetting removes the reply, so the second tap gets none: a generic error, and no
        // user_id stored.
        FakeServer.reset();
        policy.findViewById(R.id.privacy_policy_i_agree_card_view).performClick();
        idle();
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        assertFalse(loading(policy));
        assertNull(pref("user_id"));
    }
}
