/*
 * Shows the privacy text with working links and, when the user agrees, registers a new account
 * from the details passed in the launch intent. The agree tap reads email, password, name, surname
 * and username from the extras; if the extras are missing or any value is empty it acts like back,
 * otherwise submitRegistration puts the agree button in its loading state and sends a RequestTask
 * that also carries the Firebase device token. On success the user goes to IntroductionActivity
 * when a streaming service still has to be chosen, else to HomeActivity, and on any failure the
 * button returns to its content state.
 */
package com.braririx.android.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.kennyc.view.MultiStateView;
import com.braririx.android.R;
import com.braririx.android.api.task.RequestTask;
import com.braririx.android.ui.activity.base.BaseActivity;
import com.braririx.android.util.SystemBars;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivacyPolicyActivity extends BaseActivity {

    private TextView descriptionTextView;
    private CardView agreeCardView;
    private Button notNowButton;
    private MultiStateView agreeMultiStateView;

    /**
     * Runs only with all five values non-empty; the loading state lasts until the callback
     * restores the content state on failure, and success leaves it because the screen finishes.
     */
    private void submitRegistration(
            String email,
            String password,
            String name,
            String surname,
            String username
    ) {
        // Disable views
        agreeMultiStateView.setViewState(MultiStateView.ViewState.LOADING);

        // Register
        RequestTask.Builder builder = RequestTask.Builder.obtain(getApplicationContext());
        builder.setEmail(email);
        builder.setPassword(password);
        builder.setName(name);
        builder.setSurname(surname);
        builder.setUsername(username);
        // getToken can return null before Firebase has issued a token; the request carries
        // whatever it returns.
        builder.setDeviceToken(FirebaseInstanceId.getInstance().getToken());
        builder.setCallback(response -> {
            try {
                if (response == null) {
                    Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();

                    // Re enable views
                    agreeMultiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                    return;
                } else {
                    // A reply without the "success" field makes getBoolean throw JSONException,
                    // which the catch below handles.
                    boolean success = response.getBoolean("success");
                    if (success) {
                        // Register
                        if (IntroductionActivity.needsStreamingServiceChoice(this)) {
                            startActivity(new Intent(getApplicationContext(), IntroductionActivity.class));
                            finish();
                        } else {
                            startActivity(new Intent(getApplicationContext(), HomeActivity.class));
                            finish();
                        }
                        // Applies to both destinations because each branch has just called finish.
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    } else {
                        // Error
                        JSONObject result = response.getJSONObject("result");
                        // A failure reply is read as result.cause; a missing key also ends in the
                        // catch.
                        Toast.makeText(this, result.getString("cause"), Toast.LENGTH_SHORT).show();
                        // Re enable views
                        agreeMultiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                    }
                }
            } catch (JSONException e) {
                // A parse error shows no toast and only restores the button.
                e.printStackTrace();
                // Re enable views
                agreeMultiStateView.setViewState(MultiStateView.ViewState.CONTENT);
            }
        });
        new RequestTask(builder).execute();
    }

    @Override
    public void initViews() {
        super.initViews();
        descriptionTextView = findViewById(R.id.privacy_policy_description_text_view);
        agreeCardView = findViewById(R.id.privacy_policy_i_agree_card_view);
        notNowButton = findViewById(R.id.privacy_policy_not_now_button);
        agreeMultiStateView = findViewById(R.id.privacy_policy_i_agree_multi_state_view);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_privacy_policy;
    }

    @Override
    public void initData() {
        super.initData();

        // Status/navigation bar
        SystemBars.setLightStatusBar(this, true);
        SystemBars.setNavigationBarColor(this, Color.WHITE);
        SystemBars.setNavigationBarLight(this, true);

        // Clickable
        descriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());

        // Not now click
        notNowButton.setOnClickListener(v -> onBackPressed());

        // Click to agree and register
        agreeCardView.setOnClickListener(v -> {
            // Retrieve data
            Intent intent = getIntent();
            // Without extras there is nothing to register, so agreeing behaves like back.
            if (intent == null || intent.getExtras() == null) {
                onBackPressed();
            } else {
                String email = intent.getStringExtra("com.braririx.android.data.bundle.EXTRA_EMAIL");
                String password = intent.getStringExtra("com.braririx.android.data.bundle.EXTRA_PASSWORD");
                String name = intent.getStringExtra("com.braririx.android.data.bundle.EXTRA_POST_ID");
                String surname = intent.getStringExtra("com.braririx.android.data.bundle.EXTRA_SURNAME");
                String username = intent.getStringExtra("com.braririx.android.data.bundle.EXTRA_USERNAME");
                if (TextUtils.isEmpty(email)
                        || TextUtils.isEmpty(password)
                        || TextUtils.isEmpty(name)
                        || TextUtils.isEmpty(surname)
                        || TextUtils.isEmpty(username)) {
                    onBackPressed();
                } else {
                    // Everything is okay, pass data
                    submitRegistration(email, password, name, surname, username);
                }
            }
        });
    }
}
