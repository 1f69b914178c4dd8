/*
 * Signs a user in with email and password and then moves on to the next screen. The sign-in button
 * calls signIn, which checks for Play services, fetches the Firebase instance ID token and sends
 * it with the credentials through ApiRequestTask. If the login fails, the callback shows an error.
 * If it succeeds, the callback opens IntroductionActivity when a streaming service still has to be
 * chosen, or HomeActivity otherwise, and finishes this screen. initData also colors the system
 * bars, turns the button's loading spinner white, links to the forgot-password and register
 * screens, and hides the logo while the keyboard is open.
 */
package com.braririx.android.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.iid.FirebaseInstanceId;
import com.kennyc.view.MultiStateView;
import com.braririx.android.R;
import com.braririx.android.api.task.ApiRequestTask;
import com.braririx.android.util.PlayServicesUtils;
import com.braririx.android.util.VersionFlags;
import com.braririx.android.util.SystemBars;
import com.braririx.android.ui.activity.base.BaseActivity;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;

public class LoginActivity extends BaseActivity {

    private ImageView logoImageView;

    private EditText emailEditText;
    private EditText passwordEditText;

    private TextView forgotPasswordTextView;

    private MultiStateView buttonStateView;
    private Button signInButton;

    private MaterialButton createAccountButton;

    /**
     * Without Play services the method stops at once with a long toast, and the button stays
     * usable because no request was started.
     */
    private void signIn(final String email, final String password) {
        if (!PlayServicesUtils.isPlayServicesAvailable(this)) {
            Toast.makeText(this, R.string.play_services_error, Toast.LENGTH_LONG).show();
            return;
        }

        // The button is swapped for a spinner here. The API callback, or a failed instance ID
        // fetch, sets it back to CONTENT.
        buttonStateView.setViewState(MultiStateView.ViewState.LOADING);

        // The token comes from an asynchronous Firebase call, so the API request can only be built
        // inside its success listener.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(instanceIdResult -> {
            final String token = instanceIdResult.getToken();
            final ApiRequestTask.ApiRequestBuilder builder = ApiRequestTask.ApiRequestBuilder.of(this);
            builder.withToken(token);
            builder.withEmail(email);
            builder.withPassword(password);
            builder.withCallback(success -> {
                // The state is reset before the success check, so both outcomes give the button
                // back.
                buttonStateView.setViewState(MultiStateView.ViewState.CONTENT);

                if (!success) {
                    Toast.makeText(getApplicationContext(), R.string.login_error, Toast.LENGTH_SHORT).show();
                    return;
                }

                // The next screen is chosen on each login: a user who still has to pick a
                // streaming service goes through IntroductionActivity first.
                startActivity(IntroductionActivity.needsStreamingServiceChoice(LoginActivity.this)
                        ? new Intent(getApplicationContext(), IntroductionActivity.class)
                        : new Intent(getApplicationContext(), HomeActivity.class));
                finish();

                // This is called right after finish, so the change to the next screen fades in and
                // out instead of using the default transition.
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            });

            new ApiRequestTask(builder).execute();
        }).addOnFailureListener(e -> {
            buttonStateView.setViewState(MultiStateView.ViewState.CONTENT);
            Toast.makeText(getApplicationContext(), R.string.generic_login_error, Toast.LENGTH_SHORT).show();
        });
    }

    @Override
    public void initViews() {
        super.initViews();

        logoImageView = findViewById(R.id.login_vibes_logo_image_view);

        emailEditText = findViewById(R.id.login_email_edit_text);
        passwordEditText = findViewById(R.id.login_password_edit_text);

        forgotPasswordTextView = findViewById(R.id.login_forgot_password_text_view);

        buttonStateView = findViewById(R.id.login_button_multi_state_view);
        signInButton = findViewById(R.id.login_sign_in_button);

        createAccountButton = findViewById(R.id.login_create_account_material_button);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_login;
    }

    @Override
    public void initData() {
        super.initData();

        SystemBars.setLightStatusBar(LoginActivity.this, false);
        SystemBars.setStatusBarColor(LoginActivity.this, ContextCompat.getColor(this, R.color.loginStatusBarColor));
        SystemBars.setNavigationBarColor(LoginActivity.this, ContextCompat.getColor(this, R.color.loginNavigationBarColor));
        // setNavigationBarDividerColor exists only from API 28, so older versions skip it.
        if (VersionFlags.IS_PIE_OR_LATER) {
            getWindow().setNavigationBarDividerColor(Color.TRANSPARENT);
        }

        // The loading view can be any view; only a CircularProgressView is recolored white.
        View loadingView = buttonStateView.getView(MultiStateView.ViewState.LOADING);
        if (loadingView instanceof CircularProgressView) {
            ((CircularProgressView) loadingView).setColor(Color.WHITE);
        }

        signInButton.setOnClickListener(view -> signIn(emailEditText.getText().toString(), passwordEditText.getText().toString()));

        // The forgot-password screen opens on top of this one, which stays in the back stack.
        forgotPasswordTextView.setOnClickListener(view -> {
            startActivity(new Intent(LoginActivity.this, ForgotPasswordActivity.class));
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        });

        // Whatever was typed, even empty text, is handed to the register screen as the email and
        // password extras.
        createAccountButton.setOnClickListener(view -> {
            final String email = emailEditText.getText().toString();
            final String password = passwordEditText.getText().toString();

            startActivity(new Intent(LoginActivity.this, RegisterActivity.class)
                    .putExtra("com.braririx.android.data.bundle.EXTRA_EMAIL", email)
                    .putExtra("com.braririx.android.data.bundle.EXTRA_PASSWORD", password));
        });

        // hide the logo while the keyboard is open
        KeyboardVisibilityEvent.setEventListener(LoginActivity.this, isOpen -> {
            logoImageView.setVisibility(isOpen ? View.GONE : View.VISIBLE);
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Fades this screen out on back, in the same way as the forward transitions.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
