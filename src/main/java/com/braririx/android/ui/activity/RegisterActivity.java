/*
 * Collects email, password, name, surname and username for sign-up, prefilling email and password
 * from the launching intent when present. Tapping the sign-up card validates the fields in order,
 * normalises the valid values and forwards them as extras to the privacy policy screen. This
 * screen is not finished, so going back returns to the filled form.
 */
package com.braririx.android.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import com.braririx.android.R;
import com.braririx.android.ui.activity.base.BaseActivity;
import com.braririx.android.util.SystemBars;

public class RegisterActivity extends BaseActivity {

    // views
    private ImageView backImageView;
    private EditText emailEditText;
    private EditText passwordEditText;
    private EditText nameEditText;
    private EditText surnameEditText;
    private EditText usernameEditText;
    private CardView signUpButton;

    /**
     * Prefills only fields whose extra is present and non-empty; with no intent or no extras, the
     * fields are left as they are.
     */
    private void fillFromIntent() {
        Intent intent = getIntent();
        if (intent == null || intent.getExtras() == null) return;

        String email = intent.getStringExtra("com.braririx.android.data.bundle.EXTRA_EMAIL");
        String password = intent.getStringExtra("com.braririx.android.data.bundle.EXTRA_PASSWORD");

        if (!TextUtils.isEmpty(email)) emailEditText.setText(email);
        if (!TextUtils.isEmpty(password)) passwordEditText.setText(password);
    }

    @Override
    public void initViews() {
        super.initViews();

        backImageView = findViewById(R.id.register_part_two_back_image_view);
        emailEditText = findViewById(R.id.register_part_two_email_edit_text);
        passwordEditText = findViewById(R.id.register_part_two_password_edit_text);
        nameEditText = findViewById(R.id.register_part_two_name_edit_text);
        surnameEditText = findViewById(R.id.register_part_two_surname_edit_text);
        usernameEditText = findViewById(R.id.register_part_two_username_edit_text);
        signUpButton = findViewById(R.id.register_part_two_sign_up_button);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_register;
    }

    @Override
    public void initData() {
        super.initData();

        SystemBars.setLightStatusBar(this, true);
        SystemBars.setNavigationBarColor(this, Color.WHITE);
        SystemBars.setNavigationBarLight(this, true);

        fillFromIntent();

        backImageView.setOnClickListener(v -> finish());

        // Checks run field by field and stop at the first failure, setting an error only on that
        // field, so a form with a bad email and an empty name shows just the email error.
        signUpButton.setOnClickListener(v -> {
            // get email address
            String email = emailEditText.getText().toString();
            // The email is not trimmed, so a trailing space makes the whole-string pattern fail.
            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                emailEditText.setError(getString(R.string.insert_valid_email));
                return;
            }

            // get password
            String password = passwordEditText.getText().toString();
            // The password needs at least 8 characters; a 7-character one is rejected.
            if (TextUtils.isEmpty(password) || password.length() < 8) {
                passwordEditText.setError(getString(R.string.insert_valid_password));
                return;
            }

            // get name
            String name = nameEditText.getText().toString();
            if (TextUtils.isEmpty(name)) {
                nameEditText.setError(getString(R.string.insert_name));
                return;
            }

            // get surname
            String surname = surnameEditText.getText().toString();
            if (TextUtils.isEmpty(surname)) {
                surnameEditText.setError(getString(R.string.insert_surname));
                return;
            }

            // get username
            String username = usernameEditText.getText().toString();
            // A username made only of '@' signs, such as "@@", is empty once they are removed and
            // is rejected; "@bob" passes.
            if (TextUtils.isEmpty(username) || TextUtils.isEmpty(username.replace("@", ""))) {
                usernameEditText.setError(getString(R.string.insert_valid_username));
                return;
            }
            // Every '@' is removed, not only a leading one, so "a@b" becomes "ab".
            username = username.replace("@", "");

            // Trims both ends and collapses runs of spaces: "  Ann   Marie " becomes "Ann Marie".
            // A value of only spaces passed the empty check above and ends up empty here.
            name = name.trim().replaceAll(" +", " ");
            surname = surname.trim().replaceAll(" +", " ");

            // The first name travels under the EXTRA_POST_ID key, so the receiving screen has to
            // read it from that key.
            Intent intent = new Intent(RegisterActivity.this, PrivacyPolicyActivity.class)
                    .putExtra("com.braririx.android.data.bundle.EXTRA_EMAIL", email)
                    .putExtra("com.braririx.android.data.bundle.EXTRA_PASSWORD", password)
                    .putExtra("com.braririx.android.data.bundle.EXTRA_POST_ID", name)
                    .putExtra("com.braririx.android.data.bundle.EXTRA_SURNAME", surname)
                    .putExtra("com.braririx.android.data.bundle.EXTRA_USERNAME", username);

            startActivity(intent);
        });
    }
}
