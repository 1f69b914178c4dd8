/*
 * Lets the user ask for a password reset email for the address typed into the form. initViews
 * binds the back arrow, email field, button state view and send button, and initData wires them up
 * after styling the system bars. Sending validates the address, puts the button area into its
 * loading state and runs ForgotPasswordTask. The task's callback restores the button, shows a
 * success or error toast and closes the screen. The back arrow and the system back key both leave
 * through onBackPressed, so both get the fade transition.
 */
package com.braririx.android.ui.activity;

import android.graphics.Color;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.kennyc.view.MultiStateView;
import com.braririx.android.R;
import com.braririx.android.api.task.ForgotPasswordTask;
import com.braririx.android.ui.activity.base.BaseActivity;
import com.braririx.android.util.SystemBars;
import com.braririx.android.util.VersionFlags;

public class ForgotPasswordActivity extends BaseActivity {
    private EditText emailEditText;
    private MultiStateView buttonStateView;
    private Button sendEmailButton;
    private ImageView backArrowImageView;

    @Override
    public void initViews() {
        super.initViews();

        backArrowImageView = findViewById(R.id.forgot_password_back_arrow_image_view);
        emailEditText = findViewById(R.id.forgot_password_email_edit_text);
        buttonStateView = findViewById(R.id.forgot_password_button_multi_state_view);
        sendEmailButton = findViewById(R.id.forgot_password_send_email_button);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_forgot_password;
    }

    @Override
    public void initData() {
        super.initData();

        SystemBars.setLightStatusBar(this, false);
        SystemBars.setStatusBarColor(this, ContextCompat.getColor(this, R.color.loginStatusBarColor));
        SystemBars.setNavigationBarColor(this, ContextCompat.getColor(this, R.color.loginNavigationBarColor));

        // The navigation bar divider color setter exists only from Android 9 (API 28), so it is
        // guarded by the version flag.
        if (VersionFlags.IS_PIE_OR_LATER) {
            getWindow().setNavigationBarDividerColor(Color.TRANSPARENT);
        }

        View loadingView = buttonStateView.getView(MultiStateView.ViewState.LOADING);

        // The loading slot may hold any view, so the spinner is tinted white only when it really
        // is a CircularProgressView.
        if (loadingView instanceof CircularProgressView) {
            ((CircularProgressView) loadingView).setColor(Color.WHITE);
        }

        backArrowImageView.setOnClickListener(view -> onBackPressed());

        sendEmailButton.setOnClickListener(view -> {
            String email = emailEditText.getText().toString();

            // An address that fails the platform email pattern gets an inline error, and no
            // request is sent.
            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                emailEditText.setError(getString(R.string.insert_valid_email));

                return;
            }

            buttonStateView.setViewState(MultiStateView.ViewState.LOADING);

            // The callback runs for both outcomes, so the button always leaves the loading state
            // and the screen always closes after the toast.
            new ForgotPasswordTask(ForgotPasswordActivity.this, email, success -> {
                buttonStateView.setViewState(MultiStateView.ViewState.CONTENT);

                Toast.makeText(ForgotPasswordActivity.this, success ? R.string.forgot_password_email_sent : R.string.error, Toast.LENGTH_LONG).show();

                finish();
            }).execute();
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // This runs after super.onBackPressed so that the fade replaces the default exit animation
        // of the finishing activity.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
