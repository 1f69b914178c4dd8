/*
 * Tests EditAccountActivity for the signed-in user 5, opened the way the settings account row
 * opens it. Each field is saved through /user/5/edit and written to prefs only when the server
 * answers success, and a changed username sends the user to sign in again. The profile picture is
 * loaded, removed, picked, cropped and uploaded. Uploads run through ProfilePicUploadTask to
 * UploadServer, which records the connection's URL, method and multipart body, while other calls
 * go to FakeServer. The setup answers uploads with success unless a test overrides it.
 */
package com.braririx.android.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;

import com.braririx.android.R;
import com.braririx.android.analytics.ImageLoader;
import com.braririx.android.api.task.ProfilePicUploadTask;
import com.braririx.android.testing.AppTest;
import com.braririx.android.testing.FakeServer;
import com.braririx.android.ui.activity.EditAccountActivity;
import com.braririx.android.ui.activity.ForgotPasswordActivity;
import com.braririx.android.ui.activity.LogoutActivity;
import com.braririx.android.ui.activity.SettingsActivity;
import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/** Editing the account of user 5, opened from the settings' account row. */
public class EditAccountTest extends AppTest {

    /**
     * This is the screen under test, set again by openEditAccount before each test.
     */
    private EditAccountActivity edit;

    @Before
    public void openEditAccount() {
        // Uploads default to a 200 success answer, and aRefusedUploadReportsFailure overrides this
        // with 500.
        UploadServer.answer(200, "{\"success\":true}");
        signIn(5, "ann");
        SettingsActivity settings = start(SettingsActivity.class);
        // The intent the row click produced is started as is, so the screen gets the same extras
        // that settings passes.
        settings.findViewById(R.id.settings_view_account_wrapper).performClick();
        edit = start(EditAccountActivity.class, nextStarted());
    }

    /**
     * Types the text, presses that field's own confirm button and idles, so the request and its
     * reply are handled before the test asserts.
     */
    private void save(int editText, String text, int confirmButton) {
        ((EditText) edit.findViewById(editText)).setText(text);
        edit.findViewById(confirmButton).performClick();
        idle();
    }

    private ImageView picture() {
        return edit.findViewById(R.id.edit_account_profile_pic);
    }

    @Test
    public void nameAndSurnameAreSavedOnceTheServerTakesThem() {
        FakeServer.reply("/user/5/edit", "{\"success\":true}");
        save(R.id.edit_account_name_edit_text, "Anna", R.id.edit_account_name_confirm_button);
        FakeServer.Request request = FakeServer.last("/user/5/edit");
        assertEquals("post", request.method);
        assertEquals("Anna", request.params.get("name"));
        assertEquals(app.getString(R.string.done), ShadowToast.getTextOfLatestToast());
        // The pref changes only after the server's success answer.
        assertEquals("Anna", pref("name"));

        save(R.id.edit_account_surname_edit_text, "Berg", R.id.edit_account_surname_confirm_button);
        assertEquals("Berg", FakeServer.last("/user/5/edit").params.get("surname"));
        assertEquals("Berg", pref("surname"));
    }

    @Test
    public void anEmptyOrUnansweredFieldIsNotSaved() {
        // No reply is registered for this save, so the error toast shows and the pref keeps Name5,
        // the value in place since sign-in.
        save(R.id.edit_account_name_edit_text, "Anna", R.id.edit_account_name_confirm_button);
        assertEquals(app.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        assertEquals("Name5", pref("name"));

        ShadowToast.reset();
        // An empty name is still sent. A success:false answer with a cause gives the same error
        // toast and leaves the pref unchanged.
        FakeServer.reply("/user/5/edit", "{\"success\":false,\"cause\":\"Empty field\"}");
        save(R.id.edit_account_name_edit_text, "", R.id.edit_account_name_confirm_button);
        assertEquals("", FakeServer.last("/user/5/edit").params.get("name"));
        assertEquals(app.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        assertEquals("Name5", pref("name"));
    }

    @Test
    public void aNewUsernameSendsTheUserToSignInAgain() {
        // With no reply, the screen reports username_not_available and starts no other screen.
        save(R.id.edit_account_username_edit_text, "taken", R.id.edit_account_username_confirm_button);
        assertEquals(app.getString(R.string.username_not_available), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        FakeServer.reply("/user/5/edit", "{\"success\":true}");
        save(R.id.edit_account_username_edit_text, "anna", R.id.edit_account_username_confirm_button);
        assertEquals("anna", FakeServer.last("/user/5/edit").params.get("username"));
        // A successful username change asks the user to log in again and starts LogoutActivity.
        assertEquals(app.getString(R.string.please_login_again), ShadowToast.getTextOfLatestToast());
        assertEquals(LogoutActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /**
     * Loads user 5's picture as the screens do and waits for it. Its host is out of reach here, so
     * the load fails and DefaultProfilePicTask answers; the screen's own load of the same picture
     * has ended by then too.
     */
    private Bitmap loadPicture() throws InterruptedException {
        // A one-element array lets the callback lambda hand back its bitmap.
        Bitmap[] loaded = new Bitmap[1];
        ImageLoader.loadProfilePicture(edit, 5, bitmap -> loaded[0] = bitmap);
        // Polls at most 200 times at 50 ms, about 10 s in all, and idles each time so main-looper
        // callbacks can deliver. It returns null if no bitmap arrived.
        for (int i = 0; i < 200 && loaded[0] == null; i++) {
            Thread.sleep(50);
            idle();
        }
        return loaded[0];
    }

    @Test
    public void aPictureThatCannotBeLoadedShowsTheDefaultOne() throws InterruptedException {
        Bitmap defaultPicture = BitmapFactory.decodeResource(app.getResources(), R.drawable.default_profile_pic);
        // sameAs compares pixels, so the decoded default resource must match both the callback's
        // bitmap and the one the screen shows.
        assertTrue(loadPicture().sameAs(defaultPicture));
        assertTrue(((BitmapDrawable) picture().getDrawable()).getBitmap().sameAs(defaultPicture));
    }

    @Test
    public void removingThePictureShowsTheDefaultOne() throws InterruptedException {
        loadPicture();
        // The picture gets a 3x3 bitmap so the test can tell whether its drawable is kept or
        // replaced.
        picture().setImageBitmap(Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888));
        Drawable shown = picture().getDrawable();
        edit.findViewById(R.id.edit_account_remove_profile_pic_button).performClick();
        idle();
        // Without a reply the remove request is still posted, but it errors and the very same
        // drawable object stays shown.
        assertEquals("post", FakeServer.last("/user/5/remove-profile-pic").method);
        assertEquals(app.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        assertSame(shown, picture().getDrawable());

        FakeServer.reply("/user/5/remove-profile-pic", "{\"success\":true}");
        edit.findViewById(R.id.edit_account_remove_profile_pic_button).performClick();
        idle();
        // On success the drawable is replaced by one created from the default_profile_pic
        // resource.
        assertNotSame(shown, picture().getDrawable());
        assertEquals(R.drawable.default_profile_pic, shadowOf(picture().getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aPickedPictureIsCroppedUploadedAndShown() throws Exception {
        loadPicture(); // the screen's own load ends first, so it cannot cover the new picture
        edit.findViewById(R.id.edit_account_change_profile_pic_button).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        assertEquals("image/*", ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(edit).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));

        // The picked URI goes on to the crop library's CropImageActivity under Crop.REQUEST_CROP,
        // with a max_x of 512.
        ShadowActivity.IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Crop.REQUEST_CROP, crop.requestCode);
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(picked, crop.intent.getData());
        assertEquals(512, crop.intent.getIntExtra("max_x", 0));
        // the crop screen writes its square result where it was asked to
        Uri cropped = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap square = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        // Writes a 16x16 PNG to the output path the crop intent named, then returns that path as
        // the crop result.
        try (FileOutputStream out = new FileOutputStream(cropped.getPath())) {
            square.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));
        idle();

        UploadServer.Connection upload = UploadServer.last;
        // The user id and token travel in the query string, and the picture travels in a multipart
        // body with boundary ***** under the profile-pic part name.
        assertEquals("/api/3.0.2/user/5/change-profile-pic", upload.getURL().getPath());
        assertEquals("user_id=5&token=token5", upload.getURL().getQuery());
        assertEquals("POST", upload.getRequestMethod());
        // The file sent is 5.png in the cache dir, the user id plus .png, and its bytes must equal
        // the uploaded file part.
        File saved = new File(app.getCacheDir(), "5.png");
        assertTrue(upload.bodyText().startsWith("--*****\r\nContent-Disposition: form-data; name=\"profile-pic\";filename=\"" + saved + "\"\r\n\r\n"));
        assertArrayEquals(Files.readAllBytes(saved.toPath()), upload.filePart());
        // A width of 16 shows that the cropped picture is on screen. This holds only because
        // loadPicture let the screen's own load end first.
        assertEquals(16, ((BitmapDrawable) picture().getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void aRefusedUploadReportsFailure() throws Exception {
        // A 500 answer makes the task's callback report false. The three bytes only make sure a
        // file exists to send.
        UploadServer.answer(500, "");
        Path pic = new File(app.getCacheDir(), "5.png").toPath();
        Files.write(pic, new byte[] {1, 2, 3});
        Boolean[] uploaded = new Boolean[1];
        new ProfilePicUploadTask(app, ok -> uploaded[0] = ok).execute();
        idle();
        assertFalse(uploaded[0]);
    }

    @Test
    public void aFileThatReadsShortIsSentAsRead() throws Exception {
        // A sysfs file claims 4096 bytes and reads only its few: each chunk read must be sent as
        // long as it was read, not as long as it was asked for.
        Path shortFile = Paths.get("/sys/devices/system/cpu/online");
        Path pic = new File(app.getCacheDir(), "5.png").toPath();
        // deleteIfExists is needed because createSymbolicLink throws if the path already exists,
        // for example when another test left 5.png behind.
        Files.deleteIfExists(pic);
        Files.createSymbolicLink(pic, shortFile);
        Boolean[] uploaded = new Boolean[1];
        new ProfilePicUploadTask(app, ok -> uploaded[0] = ok).execute();
        idle();
        assertTrue(uploaded[0]);
        assertArrayEquals(Files.readAllBytes(shortFile), UploadServer.last.filePart());
    }

    @Test
    public void resetPasswordAndBack() {
        // Reset password opens ForgotPasswordActivity, and the back arrow finishes this screen.
        edit.findViewById(R.id.edit_account_reset_password_button).performClick();
        assertEquals(ForgotPasswordActivity.class.getName(), nextStarted().getComponent().getClassName());
        edit.findViewById(R.id.edit_account_back_image_view).performClick();
        assertTrue(edit.isFinishing());
    }
}
