/*
 * Sends the text of a single field through SendEmailTask. The toolbar's up arrow closes the
 * screen. The floating button rejects empty text with a toast; otherwise it sends the text and
 * closes the screen only on success. After a failure the text stays in the field, so it can be
 * sent again.
 */
package com.braririx.android.ui.activity;

import android.graphics.Color;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.braririx.android.R;
import com.braririx.android.api.task.SendEmailTask;
import com.braririx.android.ui.activity.base.BaseActivity;
import com.braririx.android.util.SystemBars;

public class FeedbackActivity extends BaseActivity {

    private Toolbar toolbar;
    private EditText feedbackEditText;
    private FloatingActionButton sendFab;

    @Override
    public void initViews() {
        super.initViews();
        toolbar = findViewById(R.id.feedback_toolbar);
        feedbackEditText = findViewById(R.id.feedback_edit_text);
        sendFab = findViewById(R.id.feedback_send_fab);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_feedback;
    }

    @Override
    public void initData() {
        super.initData();
        SystemBars.setLightStatusBar(this, true);
        SystemBars.setNavigationBarColor(this, Color.WHITE);
        SystemBars.setNavigationBarLight(this, true);

        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        // The navigation icon only finishes this activity and does not start a parent screen.
        toolbar.setNavigationOnClickListener(view -> finish());

        sendFab.setOnClickListener(view -> {
            final String message = feedbackEditText.getText().toString();
            // TextUtils.isEmpty treats only zero-length text as empty, so a message made only of
            // spaces is still sent.
            if (TextUtils.isEmpty(message)) {
                Toast.makeText(this, R.string.empty_feedback, Toast.LENGTH_SHORT).show();
            } else {
                new SendEmailTask(this, message, success -> {
                    if (!success) {
                        Toast.makeText(this, R.string.error_sending_your_feedback, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, R.string.thanks_for_your_feedback, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }).execute();
            }
        });
    }

}
