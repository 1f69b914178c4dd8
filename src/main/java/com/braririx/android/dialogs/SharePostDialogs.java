/*
 * Bottom sheet that shares a track in one of three ways: uploading it through TrackUploadTask,
 * rendering a share image for Instagram, or sending the post to a picked user as a chat message.
 * The track travels in the fragment's arguments, and onViewCreated reads it back and wires the
 * buttons. The Instagram path may first ask for storage permissions and repeats its own click once
 * they are granted. The chat path goes through PickUserActivity and finishes in onActivityResult,
 * which reuses the track field that onViewCreated set.
 */
package com.braririx.android.dialogs;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.braririx.android.R;
import com.braririx.android.api.task.SendMessageTask;
import com.braririx.android.api.task.TrackUploadTask;
import com.braririx.android.model.Track;
import com.braririx.android.model.User;
import com.braririx.android.share.ShareImageRenderer;
import com.braririx.android.ui.activity.PickUserActivity;
import com.braririx.android.util.PermissionUtils;

import java.io.OutputStream;

public class SharePostDialogs {

    public static void show(final AppCompatActivity activity, Track currentTrack) {
        SharePostDialogFragment sharePostDialogFragment = SharePostDialogFragment.withTrack(currentTrack);

        sharePostDialogFragment.show(activity.getSupportFragmentManager(), "share_post_dialog_fragment");
    }

    public static class SharePostDialogFragment extends BottomSheetDialogFragment {

        /**
         * Set in onViewCreated; onActivityResult reads its post id, so it relies on that earlier
         * step having succeeded.
         */
        private Track
            track;

        /**
         * These stay null when onViewCreated returns early, which is why the permission result
         * checks instagramButton before clicking it.
         */
        private View
                vibesButton,
                instagramButton,
                chatButton,
                closeButton;

        private static SharePostDialogFragment withTrack(Track track) {
            SharePostDialogFragment sharePostDialogFragment = new SharePostDialogFragment();

            Bundle bundle = new Bundle();

            bundle.putParcelable("com.braririx.android.data.bundle.EXTRA_TRACK", track);

            sharePostDialogFragment.setArguments(bundle);

            return sharePostDialogFragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.dialog_share_post, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            Bundle bundle = getArguments();

            if (bundle == null)
                return;

            track = bundle.getParcelable("com.braririx.android.data.bundle.EXTRA_TRACK");

            if (track == null)
                return;

            vibesButton = view.findViewById(R.id.dialog_share_post_vibes_wrapper);
            instagramButton = view.findViewById(R.id.dialog_share_post_instagram_wrapper);
            chatButton = view.findViewById(R.id.dialog_share_post_send_via_chat_msg_wrapper);
            closeButton = view.findViewById(R.id.dialog_share_post_close_wrapper);

            Activity activity = getActivity();

            if (activity == null)
                return;

            // The chat option shows only for a track with a non-zero post id, because the message
            // refers to that id.
            chatButton.setVisibility(
                    track.getPostId() != 0 ? View.VISIBLE : View.GONE
            );

            vibesButton.setOnClickListener(v -> {
                Toast.makeText(activity, R.string.sharing, Toast.LENGTH_SHORT).show();
                // The sheet closes right away, so the result toast uses the captured activity
                // rather than the fragment's context.
                dismiss();

                new TrackUploadTask(activity, track.getName(), track.getAlbum(), track.getArtist(), true, result -> {
                    Toast.makeText(activity, result == null ? R.string.error : R.string.successful, Toast.LENGTH_SHORT).show();
                }).execute();
            });

            instagramButton.setOnClickListener(v -> {
                if (!PermissionUtils.hasStoragePermissions(v.getContext())) {
                    // The click stops here while the request is open; onRequestPermissionsResult
                    // repeats it if every permission is granted.
                    requestPermissions(PermissionUtils.STORAGE_PERMISSIONS, 569);

                    return;
                }

                ShareImageRenderer.render(activity, track, bitmap -> {
                    shareToInstagram(bitmap);
                });
            });

            chatButton.setOnClickListener(v -> {
                startActivityForResult(new Intent(v.getContext(), PickUserActivity.class), 937);
            });

            closeButton.setOnClickListener(v -> dismiss());
        }

        private void shareToInstagram(Bitmap bitmap) {
            Activity activity = getActivity();

            if (activity == null)
                return;

            // The image is first saved as a new MediaStore entry, so Instagram can read it through
            // the returned content uri.
            ContentValues values = new ContentValues();

            values.put(MediaStore.Images.Media.TITLE, "title");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

            Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            // Any failure while opening the stream or writing the JPEG at quality 100 shows an
            // error toast and ends the share.
            try {
                OutputStream outstream = activity.getContentResolver().openOutputStream(uri);

                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outstream);
                outstream.close();
            } catch (Exception ignored) {
                Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT).show();
                return;
            }

            Intent shareIntent = new Intent(Intent.ACTION_SEND);

            // setPackage limits the send intent to Instagram. The chooser wraps it only if the
            // package manager resolves it; otherwise a toast says Instagram is missing.
            shareIntent.setPackage("com.instagram.android");
            shareIntent.setType("image/jpeg");

            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

            if (activity.getPackageManager().resolveActivity(shareIntent, 0) != null)
                activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.share)));
            else
                Toast.makeText(activity, R.string.instagram_not_installed, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent intent) {
            super.onActivityResult(requestCode, resultCode, intent);

            // 937 is the request code the chat button used for PickUserActivity. Any result other
            // than RESULT_OK, or a result with no user, sends nothing.
            if (requestCode == 937) {
                if (resultCode == Activity.RESULT_OK) {
                    User user = intent.getParcelableExtra("com.braririx.android.data.bundle.EXTRA_USER");

                    if (user != null) {
                        // The message body is the post id behind a fixed prefix; for example, post
                        // id 42 gives "vibes_post_id:42".
                        new SendMessageTask(getContext(), user.getId(), "vibes_post_id:" + track.getPostId(), result -> {
                            Toast.makeText(getContext(), result ? getString(R.string.sent_to_name_surname, user.getName() + " " + user.getSurname()) : getString(R.string.error), Toast.LENGTH_SHORT).show();
                        }).execute();
                    }
                }
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);

            // Retry the Instagram share only once every requested permission was granted
            boolean granted = grantResults.length > 0;

            // An empty result, as after a cancelled request, stays false. [GRANTED, DENIED] turns
            // false on the second entry. Only results that are all GRANTED keep it true.
            for (int grantResult : grantResults)
                granted &= grantResult == PackageManager.PERMISSION_GRANTED;

            if (granted && instagramButton != null)
                instagramButton.callOnClick();
        }

    }

}
