/*
 * Lets the signed-in user change their profile picture, name, surname and username, and open
 * password reset. The user arrives as a parcelable extra and fills in the three text fields. A new
 * picture passes through two activity results: the chooser's result starts a square crop, and the
 * crop's result is decoded, written as a PNG to the cache directory and uploaded. Each text field
 * is saved by its own EditProfileTask with a one-field map, and a username change then leads to
 * LogoutActivity.
 */
package com.braririx.android.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.soundcloud.android.crop.Crop;
import com.braririx.android.R;
import com.braririx.android.analytics.ImageLoader;
import com.braririx.android.api.task.EditProfileTask;
import com.braririx.android.api.task.ProfilePicUploadTask;
import com.braririx.android.api.task.RemoveProfilePicTask;
import com.braririx.android.model.User;
import com.braririx.android.data.prefs.PrefsStore;
import com.braririx.android.ui.activity.base.BaseActivity;
import com.braririx.android.ui.view.ProfilePicImageView;
import com.braririx.android.util.ObjectSink;
import com.braririx.android.util.SystemBars;

import lib.image.cache.ImageCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.LinkedHashMap;

public class EditAccountActivity extends BaseActivity {

    /**
     * onActivityResult uses this request code to tell the chooser's result apart from
     * Crop.REQUEST_CROP.
     */
    private static final int REQUEST_CODE_PICK_PROFILE_PICTURE_IN_GALLERY = 434;

    private ImageView backImageView;
    private ProfilePicImageView profilePicImageView;
    private Button changeProfilePicButton;
    private Button removeProfilePicButton;
    private EditText nameEditText;
    private View nameConfirmButton;
    private EditText surnameEditText;
    private View surnameConfirmButton;
    private EditText usernameEditText;
    private View usernameConfirmButton;
    private Button resetPasswordButton;

    private User user;

    @Override
    public void initViews() {
        super.initViews();
        backImageView = findViewById(R.id.edit_account_back_image_view);
        profilePicImageView = findViewById(R.id.edit_account_profile_pic);
        changeProfilePicButton = findViewById(R.id.edit_account_change_profile_pic_button);
        removeProfilePicButton = findViewById(R.id.edit_account_remove_profile_pic_button);
        nameEditText = findViewById(R.id.edit_account_name_edit_text);
        nameConfirmButton = findViewById(R.id.edit_account_name_confirm_button);
        surnameEditText = findViewById(R.id.edit_account_surname_edit_text);
        surnameConfirmButton = findViewById(R.id.edit_account_surname_confirm_button);
        usernameEditText = findViewById(R.id.edit_account_username_edit_text);
        usernameConfirmButton = findViewById(R.id.edit_account_username_confirm_button);
        resetPasswordButton = findViewById(R.id.edit_account_reset_password_button);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_edit_account;
    }

    @Override
    public void initData() {
        super.initData();
        SystemBars.setLightStatusBar(this, true);
        SystemBars.setNavigationBarColor(this, Color.WHITE);
        SystemBars.setNavigationBarLight(this, true);

        // get user
        user = getIntent().getParcelableExtra("com.braririx.android.data.bundle.EXTRA_USER");

        // back
        backImageView.setOnClickListener(view -> finish());

        // change profile pic
        ImageLoader.loadProfilePicture(this, user.getId(), profilePicImageView::setImage);
        changeProfilePicButton.setOnClickListener(view -> {
            final Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
            getContentIntent.setType("image/*");
            final Intent intent = Intent.createChooser(getContentIntent, getString(R.string.select_picture));
            startActivityForResult(intent, EditAccountActivity.REQUEST_CODE_PICK_PROFILE_PICTURE_IN_GALLERY);
        });
        removeProfilePicButton.setOnClickListener(view -> {
            // The long toast appears at once because the picture changes only later, in the task's
            // callback.
            Toast.makeText(this, R.string.loading, Toast.LENGTH_LONG).show();
            new RemoveProfilePicTask(view.getContext(), success -> {
                if (!success) {
                    Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
                } else {
                    // On success the default drawable replaces the picture, and the image cache is
                    // cleared on a new thread, off the main thread.
                    profilePicImageView.setImageResource(R.drawable.default_profile_pic);
                    new Thread(() -> {
                        ImageCache.with(this).clearCache();
                    }).start();
                }
            }).execute();
        });

        // name
        nameEditText.setText(user.getName());
        nameConfirmButton.setOnClickListener(view -> {
            updateName(nameEditText.getText().toString());
        });

        // surname
        surnameEditText.setText(user.getSurname());
        surnameConfirmButton.setOnClickListener(view -> {
            updateSurname(surnameEditText.getText().toString());
        });

        // username
        usernameEditText.setText(user.getUsername());
        usernameConfirmButton.setOnClickListener(view -> {
            updateUsername(usernameEditText.getText().toString());
        });

        // advanced
        resetPasswordButton.setOnClickListener(view ->
                startActivity(new Intent(this, ForgotPasswordActivity.class)));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both branches read the result intent, so a null one ends handling for either request
        // code.
        if (data == null) return;

        if (requestCode == REQUEST_CODE_PICK_PROFILE_PICTURE_IN_GALLERY) {
            final Uri source = data.getData();
            if (source == null) return;

            // The crop output goes to "<id>_cropped.png" in the cache directory; for example, user
            // 42 gives "42_cropped.png". This file is kept apart from the "<id>.png" file written
            // for upload.
            final String path = getCacheDir()
                    + "/" + user.getId() + "_cropped.png";
            final Uri destination = Uri.fromFile(new File(path));

            // The crop is square and at most 512 by 512 pixels, and its result returns to this
            // method under Crop.REQUEST_CROP.
            Crop.of(source, destination)
                    .withMaxSize(512, 512)
                    .asSquare()
                    .start(this);
        } else if (requestCode == Crop.REQUEST_CROP) {
            try {
                final Uri resultUri = Crop.getOutput(data);
                if (resultUri == null) return;

                final InputStream imageStream = getContentResolver().openInputStream(resultUri);
                final Bitmap selectedImageBitmap = BitmapFactory.decodeStream(imageStream);
                imageStream.close();
                // decodeStream returns null for data it cannot decode, and in that case the method
                // stops with an error before any file is written.
                if (selectedImageBitmap == null) {
                    Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
                    return;
                }

                // saving a file for upload task
                final File file = new File(getCacheDir(), user.getId() + ".png");
                // An old upload file is deleted first so createNewFile can create it again. If
                // createNewFile still returns false, nothing is uploaded.
                if (file.exists() && file.delete()) {
                    ObjectSink.consume("Deleted old profile pic from cache");
                }
                if (!file.createNewFile()) {
                    Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
                    return;
                }

                final ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument 0 is ignored and does not lower the
                // image quality.
                selectedImageBitmap.compress(Bitmap.CompressFormat.PNG, 0 , bos);
                final byte[] bitmapData = bos.toByteArray();

                //write the bytes in file
                FileOutputStream fos = new FileOutputStream(file);
                fos.write(bitmapData);
                fos.flush();
                fos.close();

                // uploading that pic
                Toast.makeText(this, R.string.uploading, Toast.LENGTH_LONG).show();

                // The upload task receives no path or bitmap, and it starts only after the file
                // above has been written and closed.
                new ProfilePicUploadTask(this, success -> {
                    if (!success) {
                        Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
                    } else {
                        new Thread(() -> {
                            ImageCache.with(this).clearCache();
                        }).start();
                        // The shown picture changes only after a successful upload, and it uses
                        // the bitmap already decoded from the crop.
                        profilePicImageView.setImage(selectedImageBitmap);
                    }
                }).execute();

            } catch (Exception e) {
                // Any exception in the crop branch, including a failure to open the result URI,
                // ends here with an error toast.
                e.printStackTrace();
                Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void updateName(String name) {
        final LinkedHashMap<String, String> fields = new LinkedHashMap<>();
        fields.put("name", name);
        new EditProfileTask(this, fields, success -> {
            Toast.makeText(this, success ? R.string.done : R.string.error, Toast.LENGTH_SHORT).show();
            if (success) {
                final PrefsStore prefs = PrefsStore.getInstance();
                // After the server accepts the name, the local copy under "name" is updated too. A
                // failure leaves the stored value as it was.
                prefs.putString(this, "name", name);
            }
        }).execute();
    }

    private void updateSurname(String surname) {
        final LinkedHashMap<String, String> fields = new LinkedHashMap<>();
        fields.put("surname", surname);
        new EditProfileTask(this, fields, success -> {
            Toast.makeText(this, success ? R.string.done : R.string.error, Toast.LENGTH_SHORT).show();
            if (success) {
                final PrefsStore prefs = PrefsStore.getInstance();
                // As with the name, the local "surname" value changes only after a successful
                // update.
                prefs.putString(this, "surname", surname);
            }
        }).execute();
    }

    private void updateUsername(String username) {
        final LinkedHashMap<String, String> fields = new LinkedHashMap<>();
        fields.put("username", username);
        new EditProfileTask(this, fields, success -> {
            // Any failure is reported to the user as the username being unavailable.
            Toast.makeText(this, success ? R.string.done : R.string.username_not_available,
                    Toast.LENGTH_SHORT).show();
            if (success) {
                // A successful change is followed by a long toast and LogoutActivity, so the user
                // must sign in again.
                Toast.makeText(this, R.string.please_login_again, Toast.LENGTH_LONG).show();
                startActivity(new Intent(this, LogoutActivity.class));
            }
        }).execute();
    }

}
