/*
 * Checks SettingsActivity for signed-in user 5: the account row, the dark mode, autoplay,
 * automatic sharing and map-visibility switches, and the rows that start other screens.
 * openSettings installs UploadServer, signs in and keeps the activity in the field the helpers
 * read, so it must run before switchOf or clickAndNext. Stored values are read back through pref,
 * server calls through FakeServer.last, and dialogs are answered through the latest ShadowDialog.
 * The @After step resets AppCompatDelegate's static night mode, so one test's dark mode does not
 * reach the next.
 */
package com.braririx.android.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;

import com.braririx.android.R;
import com.braririx.android.data.prefs.PrefsStore;
import com.braririx.android.model.User;
import com.braririx.android.testing.AppTest;
import com.braririx.android.testing.FakeServer;
import com.braririx.android.ui.activity.AboutActivity;
import com.braririx.android.ui.activity.EditAccountActivity;
import com.braririx.android.ui.activity.FeedbackActivity;
import com.braririx.android.ui.activity.HomeActivity;
import com.braririx.android.ui.activity.LinkToPlayerActivity;
import com.braririx.android.ui.activity.LogoutActivity;
import com.braririx.android.ui.activity.SettingsActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Set;

/** The settings screen, as the profile's menu opens it for the signed-in user 5. */
public class SettingsTest extends AppTest {

    /**
     * Null until openSettings sets it, so calling the helpers first throws a NullPointerException.
     */
    private SettingsActivity settings;

    private SettingsActivity openSettings() {
        UploadServer.install();
        signIn(5, "ann");
        settings = start(SettingsActivity.class);
        return settings;
    }

    private SwitchCompat switchOf(int id) {
        return settings.findViewById(id);
    }

    /**
     * Returns the intent the click recorded, or null if the click started nothing.
     */
    private Intent clickAndNext(int id) {
        settings.findViewById(id).performClick();
        return nextStarted();
    }

    private static void answer(int which) {
        // The latest dialog must be a showing AlertDialog; which is one of the
        // DialogInterface.BUTTON_* constants, and the idle lets any request the answer sends
        // complete.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(which).performClick();
        idle();
    }

    /**
     * JUnit runs this after every test, whether it passed or failed.
     */
    @After
    public void nightModeUnset() {
        // set back without setDefaultNightMode, which would recreate every activity still alive
        ReflectionHelpers.setStaticField(AppCompatDelegate.class, "sDefaultNightMode", AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);
    }

    @Test
    public void accountRowOpensEditAccountForTheStoredUser() {
        openSettings();
        Intent next = clickAndNext(R.id.settings_view_account_wrapper);
        assertEquals(EditAccountActivity.class.getName(), next.getComponent().getClassName());
        // The stored user travels as a Parcelable extra; its id matches the 5 given to signIn.
        User user = next.getParcelableExtra("com.braririx.android.data.bundle.EXTRA_USER");
        assertEquals(5, user.getId());

        EditAccountActivity edit = start(EditAccountActivity.class, next);
        // The name and surname expected here are the ones signIn stores for id 5, filled in by the
        // edit screen from the extra.
        assertEquals("Name5", ((EditText) edit.findViewById(R.id.edit_account_name_edit_text)).getText().toString());
        assertEquals("Surname5", ((EditText) edit.findViewById(R.id.edit_account_surname_edit_text)).getText().toString());
        assertEquals("ann", ((EditText) edit.findViewById(R.id.edit_account_username_edit_text)).getText().toString());
    }

    @Test
    public void darkModeIsStoredAppliedAndTheAppRestartsAtHomeInAFreshTask() {
        openSettings();
        // No dark_mode preference is stored yet, so the switch starts off.
        assertFalse(switchOf(R.id.settings_dark_mode_switch).isChecked());
        // activities that earlier tests left alive are not this test's to recreate
        ((Set<?>) ReflectionHelpers.getStaticField(AppCompatDelegate.class, "sActivityDelegates")).clear();

        // The click stores the preference as the string "true" at once and toasts; the restart
        // comes later.
        switchOf(R.id.settings_dark_mode_switch).performClick();
        assertEquals("true", pref("dark_mode"));
        assertEquals(app.getString(R.string.switching_dark_mode), ShadowToast.getTextOfLatestToast());

        // Advancing the scheduler 500 ms is enough for the restart to have started Home.
        runFor(500);
        Intent home = nextStarted();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // CLEAR_TASK only acts with NEW_TASK: without it a second Home stacks on the old one
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(flags, home.getFlags() & flags);
        assertTrue(settings.isFinishing());
        // The night mode is now set process-wide, which is why nightModeUnset puts it back.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void autoplayIsStored() {
        openSettings();
        // Each click flips the switch and stores the new state as the string "true" or "false".
        switchOf(R.id.settings_autoplay_switch).performClick();
        assertEquals("true", pref("is_autoplay_enabled"));
        switchOf(R.id.settings_autoplay_switch).performClick();
        assertEquals("false", pref("is_autoplay_enabled"));
    }

    @Test
    public void sharingOnOpensTheLinkScreenAndOnlyALinkKeepsItOn() {
        openSettings();
        SwitchCompat sharing = switchOf(R.id.settings_automatic_sharing_switch);
        assertFalse(sharing.isChecked());

        // Turning sharing on does not link anything itself; it starts LinkToPlayerActivity for a
        // result, naming spotify, with request code 985.
        Intent link = clickAndNext(R.id.settings_automatic_sharing_switch);
        assertEquals(LinkToPlayerActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("spotify", link.getStringExtra("com.braririx.android.data.bundle.EXTRA_LINK_TO_PLAYER_NAME"));
        ShadowActivity.IntentForResult forResult = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(985, forResult.requestCode);

        // cancelled: nothing linked, so the switch goes back off, without the "turn off?" question
        shadowOf(settings).receiveResult(link, Activity.RESULT_CANCELED, null);
        assertFalse(sharing.isChecked());
        assertNull(ShadowDialog.getLatestDialog());

        link = clickAndNext(R.id.settings_automatic_sharing_switch);
        // The switch reads the link from favourite_streaming_service, so storing it before
        // RESULT_OK arrives is what keeps the switch on.
        PrefsStore.getInstance().putString(app, "favourite_streaming_service", "spotify");
        shadowOf(settings).receiveResult(link, Activity.RESULT_OK, null);
        assertTrue(sharing.isChecked());
    }

    /**
     * Stores a link first so the switch opens checked, then clicks it off, which leaves the
     * confirm dialog showing for the caller to answer.
     */
    private SwitchCompat linkedSharing() {
        PrefsStore.getInstance().putString(app, "favourite_streaming_service", "spotify");
        openSettings();
        SwitchCompat sharing = switchOf(R.id.settings_automatic_sharing_switch);
        assertTrue(sharing.isChecked());
        sharing.performClick();
        return sharing;
    }

    @Test
    public void sharingOffAsksFirstThenRemovesTheLink() {
        SwitchCompat sharing = linkedSharing();
        answer(DialogInterface.BUTTON_NEGATIVE);
        // "No" keeps the link, and the switch shows it again
        assertTrue(sharing.isChecked());
        assertEquals("spotify", pref("favourite_streaming_service"));
        // After "No" nothing is sent to the server.
        assertNull(FakeServer.last("/remove-linked-player"));
        // Turning the switch back on after "No" starts no link screen.
        assertNull(nextStarted());

        // With a success reply, "Yes" sends a GET for user 5, turns the switch off and clears the
        // stored link.
        FakeServer.reply("/user/5/remove-linked-player", "{\"success\":true}");
        sharing.performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("get", FakeServer.last("/user/5/remove-linked-player").method);
        assertFalse(sharing.isChecked());
        assertNull(pref("favourite_streaming_service"));
    }

    @Test
    public void aRemovalWithoutReplyKeepsTheLinkOn() {
        SwitchCompat sharing = linkedSharing();
        // No reply is set, so the removal fails and the switch and the stored link stay as they
        // were.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(sharing.isChecked());
        assertEquals("spotify", pref("favourite_streaming_service"));
        // the switch going back on does not open the link screen
        assertNull(nextStarted());
    }

    @Test
    public void hidingFromTheMapIsStoredAndSent() {
        openSettings();
        SwitchCompat visible = switchOf(R.id.settings_visible_in_map_switch);
        // The switch starts on: no hidden_from_map value has been stored yet.
        assertTrue(visible.isChecked());

        // Hiding is stored as "true" before the request returns; without a reply the request fails
        // with the error toast, yet the stored value stays and the switch stays enabled.
        visible.performClick();
        idle();
        assertEquals("true", pref("hidden_from_map"));
        FakeServer.Request hide = FakeServer.last("/user/5/location/hide");
        assertEquals("post", hide.method);
        assertEquals("true", hide.params.get("must_hide"));
        assertEquals(app.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        assertTrue(visible.isEnabled());

        // Clearing toasts here lets the null check below see only what this second click produced.
        ShadowToast.reset();
        FakeServer.reply("/user/5/location/hide", "{\"success\":true}");
        visible.performClick();
        idle();
        assertEquals("false", pref("hidden_from_map"));
        assertEquals("false", FakeServer.last("/user/5/location/hide").params.get("must_hide"));
        // A successful reply shows no toast at all.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rowsOpenTheirScreens() {
        openSettings();
        assertEquals(FeedbackActivity.class.getName(), clickAndNext(R.id.settings_feedback_text_view).getComponent().getClassName());
        assertEquals(LogoutActivity.class.getName(), clickAndNext(R.id.settings_logout_text_view).getComponent().getClassName());
        // The rate row opens the store page for the app's package through a market: URI.
        assertEquals("market://details?id=com.braririx.android", clickAndNext(R.id.settings_rate_text_view).getDataString());
        Intent share = clickAndNext(R.id.settings_share_text_view);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser wraps the actual text intent in EXTRA_INTENT.
        Intent text = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(app.getString(R.string.share_vibes_message), text.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Intent.ACTION_VIEW, clickAndNext(R.id.settings_privacy_policy_text_view).getAction());

        settings.findViewById(R.id.settings_back_arrow_image_view).performClick();
        assertTrue(settings.isFinishing());
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the given string, or
     * null; contentEquals compares against any CharSequence, styled text included.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // The instanceof test in the loop condition ends the loop at once for views that are not
        // groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aboutOpensTheCreditsLinks() {
        openSettings();
        AboutActivity about = start(AboutActivity.class, clickAndNext(R.id.settings_about_us_text_view));
        View content = about.findViewById(android.R.id.content);
        // Each credit name is clickable and opens its link.
        withText(content, "Contributor").performClick();
        assertEquals("https://linkedin.com/in/contributor-one", nextStarted().getDataString());
        withText(content, "Studio").performClick();
        assertEquals("https://studio.example/", nextStarted().getDataString());
        ((ViewGroup) withText(content, "About us").getParent()).getChildAt(0).performClick();
        assertTrue(about.isFinishing());
    }
}
