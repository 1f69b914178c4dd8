/*
 * Checks that feedback typed in FeedbackActivity and a crash report from GenericErrorActivity both
 * reach FakeServer as a post to the same mail path. The @Before step installs UploadServer's
 * in-memory https handler and signs in user 5 "ann", so every test starts signed in. openFeedback
 * and send drive the real views: the settings row's click only records an intent, start builds the
 * screen from it, and send types, taps and idles before any assertion. The crash test calls the
 * default uncaught-exception handler directly, then starts the error screen from the intent that
 * handler recorded.
 */
package com.braririx.android.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;

import com.braririx.android.R;
import com.braririx.android.testing.AppTest;
import com.braririx.android.testing.FakeServer;
import com.braririx.android.ui.activity.FeedbackActivity;
import com.braririx.android.ui.activity.GenericErrorActivity;
import com.braririx.android.ui.activity.LaunchScreenActivity;
import com.braririx.android.ui.activity.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** Feedback from the settings, and the error screen a crash opens; both send SendEmailTask's mail. */
public class FeedbackTest extends AppTest {

    /**
     * FakeServer.reply and FakeServer.last both key on this path, for feedback and crash reports
     * alike.
     */
    private static final String MAIL = "/send_email.php";

    @Before
    public void signedIn() {
        // Calling install loads UploadServer, whose static block sets the JVM-wide https handler;
        // the factory can be set only once, so later calls add nothing.
        UploadServer.install();
        signIn(5, "ann");
    }

    private FeedbackActivity openFeedback() {
        SettingsActivity settings = start(SettingsActivity.class);
        settings.findViewById(R.id.settings_feedback_text_view).performClick();
        // The click only records the FeedbackActivity intent; starting from that intent gives the
        // screen whatever extras settings put in it.
        return start(FeedbackActivity.class, nextStarted());
    }

    private static void send(FeedbackActivity feedback, String text) {
        ((EditText) feedback.findViewById(R.id.feedback_edit_text)).setText(text);
        feedback.findViewById(R.id.feedback_send_fab).performClick();
        // Idling runs the queued request and its callback, so the toast and the finishing state
        // are settled when the caller asserts.
        idle();
    }

    @Test
    public void feedbackIsMailedThenTheScreenCloses() {
        // Without this reply the send fails, which is the case emptyOrUnsentFeedbackStays depends
        // on.
        FakeServer.reply(MAIL, "sent");
        FeedbackActivity feedback = openFeedback();
        send(feedback, "Great app");
        FakeServer.Request mail = FakeServer.last(MAIL);
        assertEquals("post", mail.method);
        // The sender is built from the signed-in id: signIn(5, ...) gives "In-App, User ID 5".
        assertEquals("In-App, User ID 5", mail.params.get("from"));
        assertEquals("Great app", mail.params.get("body"));
        assertEquals(app.getString(R.string.thanks_for_your_feedback), ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void emptyOrUnsentFeedbackStays() {
        FeedbackActivity feedback = openFeedback();
        // Empty text is refused before any request, so FakeServer has nothing recorded for MAIL.
        send(feedback, "");
        assertEquals(app.getString(R.string.empty_feedback), ShadowToast.getTextOfLatestToast());
        assertNull(FakeServer.last(MAIL));

        // No reply is set for MAIL here, so this send fails: the error toast shows and the screen
        // stays open.
        send(feedback, "Great app");
        assertEquals(app.getString(R.string.error_sending_your_feedback), ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());

        Toolbar toolbar = feedback.findViewById(R.id.feedback_toolbar);
        // The toolbar's navigation button has no id to look up, so the loop clicks whichever child
        // is an ImageButton.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick(); // the up arrow
            }
        }
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void aCrashOpensTheErrorScreenWhichMailsTheReport() {
        start(SettingsActivity.class);
        IllegalStateException crash = new IllegalStateException("boom");
        // Handing the exception straight to the default handler runs the app's crash path without
        // throwing on the test thread.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

        Intent error = nextStarted();
        assertEquals(GenericErrorActivity.class.getName(), error.getComponent().getClassName());
        assertEquals(crash, error.getSerializableExtra("com.braririx.android.data.bundle.EXTRA_THROWABLE"));
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masking keeps only these two bits, so any other flags on the intent do not matter; both
        // must be set for the error screen to open in a fresh task.
        assertEquals(flags, error.getFlags() & flags);
        // ShadowProcess only records the kill, so the JVM and this test keep running.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        FakeServer.reply(MAIL, "sent");
        // This intent carries the Throwable, which is what keeps the send button visible, unlike
        // the screen started bare below.
        GenericErrorActivity screen = start(GenericErrorActivity.class, error);
        screen.findViewById(R.id.generic_error_send_feedback_button).performClick();
        idle();
        String report = FakeServer.last(MAIL).params.get("body");
        assertTrue(report, report.startsWith("Type: crash"));
        // The exception was created inside this test, so the report's Class line names
        // FeedbackTest.
        assertTrue(report, report.contains("Class: " + FeedbackTest.class.getName()));
        assertTrue(report, report.endsWith("boom"));
        assertEquals(app.getString(R.string.thanks_for_your_feedback), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theErrorScreenStartsOverAtTheLaunchScreen() {
        GenericErrorActivity screen = start(GenericErrorActivity.class);
        // without a Throwable there is no report to send
        assertEquals(View.GONE, screen.findViewById(R.id.generic_error_send_feedback_button).getVisibility());
        // Back does not just close: it starts the launch screen and finishes.
        screen.onBackPressed();
        assertEquals(LaunchScreenActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
