/*
 * Startup router that decides between automatic login, the login screen and a retry prompt. With
 * stored credentials and a network, it starts a 5-second timeout, fetches the Firebase instance
 * token and logs in through ApiRequestTask. A successful login opens Home, or finishes when a
 * target-activity extra was given; a failed one clears notification keys and opens Login. In any
 * other case it waits 1.5 seconds, then opens Login when there are no credentials or shows a
 * no-network snackbar. Every retry goes through restartApp, which relaunches this activity.
 */
package com.braririx.android.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.iid.FirebaseInstanceId;
import com.braririx.android.R;
import com.braririx.android.api.task.ApiRequestTask;
import com.braririx.android.data.prefs.PrefsStore;
import com.braririx.android.ui.activity.base.BaseActivity;
import com.braririx.android.util.NetworkUtils;
import com.braririx.android.util.SystemBars;

public class LaunchScreenActivity extends BaseActivity {
    /**
     * The window is laid out with no limits, so content reaches under the navigation bar; the
     * snackbar is raised by the bar's height to stay visible.
     */
    private Snackbar createSnackbar(final String text, final int duration) {
        final Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), text, duration);
        View snackbarView = snackbar.getView();
        snackbarView.setTranslationY(-SystemBars.getNavigationBarHeight(LaunchScreenActivity.this));

        return snackbar;
    }

    private void restartApp() {
        final Intent launchScreenIntent = new Intent(getApplicationContext(), LaunchScreenActivity.class);
        // With CLEAR_TOP the new launch screen replaces this one, and finishing first keeps only
        // one instance.
        launchScreenIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        finish();
        startActivity(launchScreenIntent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void launchHome() {
        // Both exits write "false" to is_restarting_app before leaving.
        PrefsStore.getInstance().putString(LaunchScreenActivity.this, "is_restarting_app", "false");

        Intent intent = new Intent(LaunchScreenActivity.this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(intent);
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void launchLogin() {
        PrefsStore.getInstance().putString(LaunchScreenActivity.this, "is_restarting_app", "false");

        Intent intent = new Intent(LaunchScreenActivity.this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(intent);
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_launch_screen;
    }

    @Override
    public void initData() {
        super.initData();

        // FLAG_LAYOUT_NO_LIMITS lets the layout extend under the system bars, which is why
        // createSnackbar offsets its view.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        SystemBars.setLightStatusBar(LaunchScreenActivity.this, false);

        final String activityToLaunch = getIntent().getStringExtra("com.braririx.android.data.bundle.ACTIVITY_TO_LAUNCH");
        final PrefsStore prefsStore = PrefsStore.getInstance();
        final String email = prefsStore.getString(LaunchScreenActivity.this, "email");
        final String password = prefsStore.getString(LaunchScreenActivity.this, "password");
        final boolean isNetworkConnected = NetworkUtils.isNetworkConnected(LaunchScreenActivity.this);
        // Both stored values must be non-null; an empty string still counts as present.
        final boolean canLoginAutomatically = email != null && password != null;

        if (canLoginAutomatically && isNetworkConnected) {
            // If it takes 5 seconds to log in, call it a timeout
            final Handler handler = new Handler();
            // This runnable fires once after 5000 ms and shows an indefinite snackbar whose action
            // restarts the app.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SystemBars.setNavigationBarColor(LaunchScreenActivity.this, ContextCompat.getColor(LaunchScreenActivity.this, android.R.color.black));

                    final Snackbar timeoutSnack = createSnackbar(getString(R.string.generic_login_error), Snackbar.LENGTH_INDEFINITE);

                    timeoutSnack.setActionTextColor(ContextCompat.getColor(LaunchScreenActivity.this, R.color.colorSecondary));
                    timeoutSnack.setAction(R.string.retry, view -> {
                        // Inside the anonymous Runnable, this is the runnable itself, so any
                        // pending post of it is dropped before the restart.
                        handler.removeCallbacks(this);

                        restartApp();
                    });
                    timeoutSnack.show();
                }
            }, 5000);

            // Login needs the instance token, so the request is built only once the token lookup
            // succeeds.
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(instanceIdResult -> {
                ApiRequestTask.ApiRequestBuilder apiRequestBuilder = ApiRequestTask.ApiRequestBuilder.of(LaunchScreenActivity.this);

                apiRequestBuilder.withEmail(email);
                apiRequestBuilder.withPassword(password);
                apiRequestBuilder.withToken(instanceIdResult.getToken());
                apiRequestBuilder.withCallback(success -> {
                    // The activity may already be closing when the response arrives, for example
                    // after a retry restart; in that case nothing is done.
                    if (LaunchScreenActivity.this.isFinishing() || LaunchScreenActivity.this.isDestroyed()) {
                        return;
                    }

                    if (!success) {
                        Toast.makeText(LaunchScreenActivity.this, R.string.generic_login_error, Toast.LENGTH_SHORT).show();

                        PrefsStore.getInstance().clearNotificationKeys(getApplicationContext());

                        launchLogin();

                        return;
                    }

                    // With a target extra, the screen finishes here instead of opening Home.
                    if (activityToLaunch != null) {
                        switch (activityToLaunch) {
                            default:
                                break;
                        }

                        finish();
                    } else {
                        launchHome();
                    }
                });

                new ApiRequestTask(apiRequestBuilder).execute();
            });

            // This return skips the minimum-delay path below, since the login flow has its own
            // timing.
            return;
        }

        // The loading of this screen should last at least 1.5 seconds
        final Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // With no credentials, the delayed path opens Login, adding a "not logged in"
                // toast only if a target screen was requested; with credentials, it can only mean
                // there is no network, so it shows the retry snackbar.
                if (!canLoginAutomatically) {
                    if (activityToLaunch != null) {
                        Toast.makeText(LaunchScreenActivity.this, R.string.you_are_not_logged_in, Toast.LENGTH_SHORT).show();
                    }

                    launchLogin();
                } else {
                    SystemBars.setNavigationBarColor(LaunchScreenActivity.this, ContextCompat.getColor(LaunchScreenActivity.this, android.R.color.black));

                    final Snackbar noNetworkSnackbar = createSnackbar(getString(R.string.no_network_connection), Snackbar.LENGTH_INDEFINITE);

                    noNetworkSnackbar.setActionTextColor(ContextCompat.getColor(LaunchScreenActivity.this, R.color.colorSecondary));
                    noNetworkSnackbar.setAction(R.string.retry, view -> {
                        handler.removeCallbacks(this);

                        restartApp();
                    });
                    noNetworkSnackbar.show();
                }
            }
        }, 1500);
    }
}
