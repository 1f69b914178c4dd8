/*
 * Drives the share sheet of the post opened by PostJobTest. Each test calls openShareSheet, clicks
 * one option, then checks the request FakeServer recorded, the next started intent and the latest
 * toast. Replies are queued with FakeServer.reply before the click whose request they answer, and
 * idle lets that answer be handled; a test that queues none checks the error toast instead. The
 * Instagram tests poll with runUntil rather than a single idle. The chat test hands the
 * PickUserActivity result back to the post through receiveResult.
 */
package com.braririx.android.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;

import com.braririx.android.R;
import com.braririx.android.model.User;
import com.braririx.android.testing.FakeServer;
import com.braririx.android.ui.activity.PickUserActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;

/** Share a post: post it again, as an image to Instagram, or in a chat. */
public class SharePostTest extends PostJobTest {

    /** Runs the main looper until the condition holds, giving image loading threads time. */
    private static void runUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Gives up after 200 rounds of 20 ms, about 4 seconds, without failing itself; the
        // assertion after each call is what reports a condition that never came true.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void postedAgainToTheFeed() {
        View sheet = openShareSheet();
        // Queued before the click so the repost request sent on click finds this answer.
        FakeServer.reply("/user/9/new-track", "{\"success\":true,\"result\":{\"track_id\":\"t1\",\"name\":\"Song\","
                + "\"album\":\"Album\",\"artist\":\"Band\",\"artwork_url\":\"art\"}}");
        sheet.findViewById(R.id.dialog_share_post_vibes_wrapper).performClick();
        // The sharing toast is already up on the click itself, before idle lets the answer arrive;
        // the success toast replaces it afterwards.
        assertEquals(app.getString(R.string.sharing), ShadowToast.getTextOfLatestToast());
        idle();
        // The repost carries the post's song, album and artist as separate params, plus must_share
        // as the string "true".
        FakeServer.Request request = FakeServer.last("/user/9/new-track");
        assertEquals("Song", request.params.get("name"));
        assertEquals("Album", request.params.get("album"));
        assertEquals("Band", request.params.get("artist"));
        assertEquals("true", request.params.get("must_share"));
        assertEquals(app.getString(R.string.successful), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noAnswerToARepostSaysSo() {
        // No reply is queued for the repost path, so the request gets no answer and the error
        // toast follows.
        openShareSheet().findViewById(R.id.dialog_share_post_vibes_wrapper).performClick();
        idle();
        assertEquals(app.getString(R.string.error), ShadowToast.getTextOfLatestToast());
    }

    /**
     * NATIVE graphics mode gives Robolectric real bitmap drawing and JPEG encoding, which the
     * pixel checks below rely on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imageOfThePostGoesToInstagram() throws Exception {
        // A fake Instagram activity with an ACTION_SEND image/jpeg filter in the default category
        // lets the share intent resolve; withoutInstagramSaysSo leaves this out and gets the
        // not-installed toast.
        ComponentName instagram = new ComponentName("com.instagram.android", "com.instagram.android.Share");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(instagram);
        IntentFilter filter = IntentFilter.create(Intent.ACTION_SEND, "image/jpeg");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(instagram, filter);

        openShareSheet().findViewById(R.id.dialog_share_post_instagram_wrapper).performClick();
        // The first time, the user is asked for the storage permissions and grants them.
        ShadowActivity.PermissionsRequest asked = shadowOf(post).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // The permission dialog is itself recorded as a started intent, so it is taken off first
        // and the chooser becomes the next one.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted().getAction());
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // The permissions are granted on the app first, then both results are reported as granted,
        // as after the user allowed them.
        post.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // A one-slot array lets the lambda store the intent it found, since a lambda can only
        // capture effectively final locals.
        Intent[] chooser = new Intent[1];
        runUntil(() -> (chooser[0] = nextStarted()) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT, and that inner intent is aimed
        // at the Instagram package.
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.instagram.android", send.getPackage());
        assertEquals("image/jpeg", send.getType());
        // The post drawn into a 1080 x 1920 image, saved as a JPEG in the media store.
        InputStream saved = app.getContentResolver().openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM));
        Bitmap image = BitmapFactory.decodeStream(saved);
        assertEquals(1080, image.getWidth());
        assertEquals(1920, image.getHeight());
        // Laid out at that size, its artwork and white texts show on the black ground.
        int light = 0;
        for (int x = 0; x < 1080; x += 4) {
            for (int y = 0; y < 1920; y += 4) {
                light += Color.red(image.getPixel(x, y)) > 128 ? 1 : 0;
            }
        }
        assertTrue(light > 100);
    }

    @Test
    public void withoutInstagramSaysSo() throws Exception {
        // Granted in advance, so no permission request comes first and the click goes straight to
        // looking for Instagram.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        openShareSheet().findViewById(R.id.dialog_share_post_instagram_wrapper).performClick();
        String notInstalled = app.getString(R.string.instagram_not_installed);
        runUntil(() -> notInstalled.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(notInstalled, ShadowToast.getTextOfLatestToast());
        // Neither a chooser nor a permission intent was started.
        assertEquals(null, nextStarted());
    }

    @Test
    public void postIsSentToAPersonFromTheChatList() {
        openShareSheet().findViewById(R.id.dialog_share_post_send_via_chat_msg_wrapper).performClick();
        // The intent the chat option starts is used twice: to start PickUserActivity and to route
        // its result back to the post.
        Intent pickIntent = nextStarted();
        // Queued before the picker starts, because it asks for the chat list while starting.
        FakeServer.reply("/user/9/chats", PickUserTest.CHATS);

        PickUserActivity picker = start(PickUserActivity.class, pickIntent);
        idle();
        pick(picker, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        // The chat picked at position 0 is the user with id 30, returned as a parcelable User.
        assertEquals(30, result.<User>getParcelableExtra(EXTRA + "EXTRA_USER").getId());

        FakeServer.reply("/chat/new-message", "{\"success\":true}");
        // The send reply is queued first, then the picker's result is delivered to the post as if
        // returning from it.
        shadowOf(post).receiveResult(pickIntent, Activity.RESULT_OK, result);
        idle();
        FakeServer.Request sent = FakeServer.last("/chat/new-message");
        assertEquals("30", sent.params.get("to_user_id"));
        // The message points at the shared post as "vibes_post_id:" followed by its id, 5.
        assertEquals("vibes_post_id:5", sent.params.get("message"));
        assertEquals(app.getString(R.string.sent_to_name_surname, "Cy Doe"), ShadowToast.getTextOfLatestToast());
    }
}
