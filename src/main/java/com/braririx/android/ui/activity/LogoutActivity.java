/*
 * Logs the user out as soon as the screen opens, with no input from the user. It deletes the
 * Firebase instance ID on a background thread while LogoutTask runs. On success it clears the
 * stored notification keys and restarts at LaunchScreenActivity in a fresh task. On failure it
 * shows an error. It closes in both cases.
 */
package com.braririx.android.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.braririx.android.R;
import com.braririx.android.api.task.LogoutTask;
import com.braririx.android.data.prefs.PrefsStore;
import com.braririx.android.util.SystemBars;
import com.braririx.android.ui.activity.base.BaseActivity;

import java.io.IOException;

public class LogoutActivity extends BaseActivity {

    @Override
    public int getLayoutRes() {
        return R.layout.activity_logout;
    }

    @Override
    public void initData() {
        super.initData();

        SystemBars.setLightStatusBar(LogoutActivity.this, true);
        SystemBars.setNavigationBarColor(LogoutActivity.this, Color.WHITE);
        SystemBars.setNavigationBarLight(LogoutActivity.this, true);

        // A blocking call, refused on the main thread.
        new Thread(() -> {
            try {
                FirebaseInstanceId.getInstance().deleteInstanceId();
            } catch (IOException exception) {
                // A failed delete is only printed; the logout request runs either way.
                exception.printStackTrace();
            }
        }).start();

        new LogoutTask(getApplicationContext(), success -> {
            if (success) {
                PrefsStore.getInstance().clearNotificationKeys(getApplicationContext());
                // NEW_TASK with CLEAR_TASK removes every activity in the task, so back cannot
                // return to a signed-in screen.
                startActivity(new Intent(getApplicationContext(), LaunchScreenActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            } else {
                Toast.makeText(LogoutActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
            }

            finish();
        }).execute();
    }

    /**
     * Back is ignored, so the screen cannot be left while the logout is in flight.
     */
    @Override
    public void onBackPressed() {}
}
