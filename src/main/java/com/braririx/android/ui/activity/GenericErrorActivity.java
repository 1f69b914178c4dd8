/*
 * Error screen that offers a retry and, when a Throwable was passed in, a crash report. initData
 * reads the Throwable from an intent extra and hides the feedback button when it is missing.
 * Retry, and the back key through it, finishes this screen and starts LaunchScreenActivity again.
 * Feedback finishes the screen and builds a plain-text report from the first stack frame and the
 * message, then hands it to SendEmailTask.
 */
package com.braririx.android.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.braririx.android.R;
import com.braririx.android.api.task.SendEmailTask;
import com.braririx.android.ui.activity.base.BaseActivity;

public class GenericErrorActivity extends BaseActivity {
    private Button retryButton;
    private Button sendFeedbackButton;

    @Override
    public void initViews() {
        super.initViews();

        retryButton = findViewById(R.id.generic_error_retry_button);
        sendFeedbackButton = findViewById(R.id.generic_error_send_feedback_button);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_generic_error;
    }

    @Override
    public void initData() {
        super.initData();

        // The extra may be absent; a null result decides whether the feedback path is offered.
        final Throwable throwable = (Throwable) getIntent().getSerializableExtra("com.braririx.android.data.bundle.EXTRA_THROWABLE");

        if (throwable == null) {
            sendFeedbackButton.setVisibility(View.GONE);
        }

        retryButton.setOnClickListener(view -> {
            finish();

            startActivity(new Intent(getApplicationContext(), LaunchScreenActivity.class));
        });

        sendFeedbackButton.setOnClickListener(view -> {
            finish();

            if (throwable != null) {
                Toast.makeText(this, R.string.thanks_for_your_feedback, Toast.LENGTH_SHORT).show();

                // Frame 0 is the top of the trace, which gives the class and line for the report;
                // the text under the "Stack trace" label is the throwable's message.
                StackTraceElement stackTraceElement = throwable.getStackTrace()[0];
                String message = "Type: crash";
                message += "\n\n";
                message += "App Version: 3.0.2";
                message += "\n\n";
                message += "Class: " + stackTraceElement.getClassName();
                message += "\n\n";
                message += "Line number: " + stackTraceElement.getLineNumber();
                message += "\n\n";
                message += "Stack trace: ";
                message += "\n";
                message += throwable.getMessage();

                // The thanks toast was shown before this task runs, so the user sees it whatever
                // the send's outcome.
                new SendEmailTask(getApplicationContext(), message, null).execute();
            } else {
                Toast.makeText(this, R.string.error_sending_your_feedback, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back is routed through the retry button, so it restarts the launch flow instead of
        // returning to the previous screen.
        retryButton.callOnClick();
    }
}
