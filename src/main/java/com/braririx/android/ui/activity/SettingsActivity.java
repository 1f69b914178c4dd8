/*
 * Settings screen whose switches and rows read and write values in PrefsStore and open other
 * screens. Each switch is tinted, then given its stored state, and only then gets its change
 * listener, so loading saved state never runs a listener's side effects. Automatic sharing spans
 * its listener, a confirmation dialog, a background unlink task and onActivityResult. Dark mode
 * stores the choice and restarts at HomeActivity, and map visibility stores the choice and sends
 * it with a HideLocationTask.
 */
package com.braririx.android.ui.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.braririx.android.R;
import com.braririx.android.api.task.HideLocationTask;
import com.braririx.android.api.task.RemoveLinkedPlayerTask;
import com.braririx.android.analytics.ImageLoader;
import com.braririx.android.data.prefs.PrefsStore;
import com.braririx.android.model.User;
import com.braririx.android.ui.activity.base.BaseActivity;
import com.braririx.android.util.DarkMode;
import com.braririx.android.util.SystemBars;

public class SettingsActivity extends BaseActivity {

    // views
    private TextView aboutUsTextView;
    private TextView rateTextView;
    private TextView shareTextView;
    private TextView feedbackTextView;
    private TextView privacyPolicyTextView;
    private TextView logoutTextView;
    private ImageView backArrowImageView;

    // account views
    private View accountWrapperView;
    private ImageView accountSettingsImageView;

    // switches
    private SwitchCompat automaticSharingSwitch;
    private SwitchCompat visibleInMapSwitch;
    private SwitchCompat darkModeSwitch;
    private SwitchCompat autoplaySwitch;

    /**
     * The thumb is colorSecondary when checked and white otherwise. The track is colorSecondary at
     * alpha 0x4D (77 of 255, about 30%) when checked and 30% white or black, depending on dark
     * mode, when not. Each ColorStateList lists the checked state before the empty catch-all
     * because the first matching state set wins.
     */
    private void applySwitchTint(SwitchCompat switchCompat) {
        int primary = ContextCompat.getColor(this, R.color.colorSecondary);
        int disabledPrimary = Color.argb(0x4D,
                Color.red(primary),
                Color.green(primary),
                Color.blue(primary));
        int disabledSecondary = Color.parseColor(DarkMode.isDarkMode(this)?"#4DFFFFFF":"#4D000000");
        DrawableCompat.setTintList(switchCompat.getThumbDrawable(), new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_checked},
                        new int[]{}
                },
                new int[]{
                        // color when checked
                        primary,
                        // color when not checked
                        Color.WHITE
                }
        ));
        DrawableCompat.setTintList(switchCompat.getTrackDrawable(), new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_checked},
                        new int[]{}
                },
                new int[]{
                        // color when checked
                        disabledPrimary,
                        // color when not checked
                        disabledSecondary
                }
        ));
    }

    @Override
    public void initViews() {
        super.initViews();

        backArrowImageView = findViewById(R.id.settings_back_arrow_image_view);

        accountWrapperView = findViewById(R.id.settings_view_account_wrapper);
        accountSettingsImageView = findViewById(R.id.settings_view_account_settings_image_view);

        automaticSharingSwitch = findViewById(R.id.settings_automatic_sharing_switch);
        visibleInMapSwitch = findViewById(R.id.settings_visible_in_map_switch);
        darkModeSwitch = findViewById(R.id.settings_dark_mode_switch);
        autoplaySwitch = findViewById(R.id.settings_autoplay_switch);

        aboutUsTextView = findViewById(R.id.settings_about_us_text_view);
        rateTextView = findViewById(R.id.settings_rate_text_view);
        shareTextView = findViewById(R.id.settings_share_text_view);
        feedbackTextView = findViewById(R.id.settings_feedback_text_view);
        privacyPolicyTextView = findViewById(R.id.settings_privacy_policy_text_view);
        logoutTextView = findViewById(R.id.settings_logout_text_view);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_settings;
    }

    @Override
    public void initData() {
        super.initData();

        SystemBars.setLightStatusBar(this, true);
        SystemBars.setNavigationBarColor(this, Color.WHITE);
        SystemBars.setNavigationBarLight(this, true);

        backArrowImageView.setOnClickListener(v -> onBackPressed());

        accountWrapperView.setOnClickListener(v -> {
            // Rebuilds the current user from stored strings. user_id has to be stored as a decimal
            // integer, or parseInt throws when the row is tapped.
            User user = new User(Integer.parseInt(PrefsStore.getInstance().getString(this,
                    "user_id")),
                    PrefsStore.getInstance().getString(this,
                            "username"), PrefsStore.getInstance().getString(
                    this,
                    "name"), PrefsStore
                    .getInstance().getString(this, "surname"));
            Intent intent = new Intent(SettingsActivity.this, EditAccountActivity.class)
                    .putExtra("com.braririx.android.data.bundle.EXTRA_USER", user);
            startActivity(intent);
        });

        // The same integer requirement on user_id applies here at startup; the loader's callback
        // puts the bitmap straight into the account image.
        ImageLoader.loadProfilePicture(this, Integer.parseInt(PrefsStore.getInstance().getString(this, "user_id")), accountSettingsImageView::setImageBitmap);

        applySwitchTint(automaticSharingSwitch);
        applySwitchTint(visibleInMapSwitch);
        applySwitchTint(darkModeSwitch);
        applySwitchTint(autoplaySwitch);

        // Automatic sharing counts as on whenever a favourite streaming service is stored.
        boolean autoSharingActive = !TextUtils.isEmpty(PrefsStore.getInstance().getString(this, "favourite_streaming_service"));

        // Set before the listener is attached, so showing the stored state neither opens the
        // dialog nor starts linking.
        automaticSharingSwitch.setChecked(autoSharingActive);

        // Only two transitions act: off while linked, and on while unlinked. Any other
        // combination, such as when code below calls setChecked to restore the switch, takes
        // neither branch.
        automaticSharingSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            boolean linked = !TextUtils.isEmpty(PrefsStore.getInstance().getString(this, "favourite_streaming_service"));
            // Turning it off while a service is linked asks for confirmation first. The switch
            // already shows off while the dialog is open.
            if (!isChecked && linked) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.warning);
                builder.setMessage(R.string.automatic_sharing_disable_dialog_message);
                builder.setCancelable(true);
                builder.setPositiveButton(R.string.yes, (dialog, which) -> {
                    dialog.dismiss();
                    // On success the switch is set off, which it already is, so no listener fires,
                    // and the stored service is removed. On failure setChecked(true) reruns this
                    // listener as checked and still linked, which does nothing.
                    new RemoveLinkedPlayerTask(this, removed -> {
                        automaticSharingSwitch.setChecked(!removed);
                        if (removed) {
                            PrefsStore.getInstance().removeKey(this, "favourite_streaming_service");
                        }
                    }).execute();
                });
                builder.setNegativeButton(R.string.no, (dialog, which) -> {
                    dialog.dismiss();
                    // Restoring the switch reruns this listener as checked while linked, which
                    // takes neither branch.
                    buttonView.setChecked(true);
                });
                builder.show();
            } else if (isChecked && !linked) {
                // Turning it on with nothing linked opens the linking screen. Its result returns to
                // onActivityResult under request code 985.
                startActivityForResult(new Intent(this, LinkToPlayerActivity.class)
                        .putExtra("com.braririx.android.data.bundle.EXTRA_LINK_TO_PLAYER_NAME", "spotify"), 985);
            }
        });

        boolean isDark = DarkMode.isDarkMode(this);

        darkModeSwitch.setChecked(isDark);

        // Stores the choice as "true" or "false". After 500 ms it starts HomeActivity in a new
        // task that clears the old one, finishes this screen with a fade and applies the night
        // mode app-wide.
        darkModeSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            Toast.makeText(SettingsActivity.this, R.string.switching_dark_mode, Toast.LENGTH_SHORT).show();
            PrefsStore.getInstance().putString(buttonView.getContext(), "dark_mode", String.valueOf(isChecked));

            new Handler().postDelayed(() -> {
                Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();

                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

                AppCompatDelegate.setDefaultNightMode(isChecked ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
            }, 500);
        });

        String autoplay = PrefsStore.getInstance().getString(this, "is_autoplay_enabled");

        // parseBoolean gives true only for "true" in any letter case; null or any other value
        // means autoplay is off.
        boolean autoplayBool = Boolean.parseBoolean(autoplay);

        autoplaySwitch.setChecked(autoplayBool);

        autoplaySwitch.setOnCheckedChangeListener((buttonView, isChecked) -> PrefsStore.getInstance().putString(this, "is_autoplay_enabled", String.valueOf(isChecked)));

        String hidden = PrefsStore.getInstance().getString(this, "hidden_from_map");

        boolean hiddenBool = Boolean.parseBoolean(hidden);

        // The stored flag means hidden and the switch means visible, so the value is inverted when
        // read and when written back.
        visibleInMapSwitch.setChecked(!hiddenBool);

        visibleInMapSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The switch stays disabled until HideLocationTask reports back, so only one change is
            // in flight at a time. The new flag is stored before the task runs; on failure a toast
            // appears, and the stored flag and the switch keep the new value.
            visibleInMapSwitch.setEnabled(false);
            PrefsStore.getInstance().putString(buttonView.getContext(), "hidden_from_map", String.valueOf(!isChecked));

            new HideLocationTask(buttonView.getContext(), !isChecked, success -> {
                if (!success) {
                    Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
                }
                visibleInMapSwitch.setEnabled(true);
            }).execute();
        });

        aboutUsTextView.setOnClickListener(v -> startActivity(new Intent(SettingsActivity.this, AboutActivity.class)));

        rateTextView.setOnClickListener(v -> {
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            // Tries the store app first through the market scheme. NO_HISTORY keeps it off the
            // back stack, and NEW_DOCUMENT with MULTIPLE_TASK opens it in its own task. When
            // nothing handles the scheme, the catch opens the same listing as a web page.
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri)
                    .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
            }
        });

        // The chooser lets the user pick any app that accepts plain text to send the share
        // message.
        shareTextView.setOnClickListener(v -> startActivity(Intent.createChooser(new Intent()
                .setAction(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, getString(R.string.share_vibes_message)), getString(R.string.share_using))));

        feedbackTextView.setOnClickListener(v -> startActivity(new Intent(SettingsActivity.this, FeedbackActivity.class)));

        privacyPolicyTextView.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                "https://app.example/privacy-policy/"))));

        logoutTextView.setOnClickListener(v -> startActivity(new Intent(SettingsActivity.this, LogoutActivity.class)));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 985 matches the request code used when linking. Only RESULT_OK leaves the switch on.
        if (requestCode == 985) {
            // A failed or cancelled link sets the switch off, which reruns its listener as
            // unchecked with nothing linked, so neither branch fires.
            automaticSharingSwitch.setChecked(resultCode == Activity.RESULT_OK);
        }
    }
}
