/*
 * Recovers from a rejected API token by logging in again with the stored credentials, and sends
 * the app back to the launch screen when that fails. handleTokenError acts only on a JSON reply
 * whose success is false and whose cause is the exact token text. refreshToken runs the login
 * synchronously. On failure it shows a toast, clears notification keys and calls restartApp.
 */
package com.braririx.android.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.braririx.android.R;
import com.braririx.android.api.task.ApiRequestTask;
import com.braririx.android.data.prefs.PrefsStore;
import com.braririx.android.ui.activity.LaunchScreenActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionManager {
    public static boolean handleTokenError(Context ctx, String response) {
        boolean loggedInAgain = false;
        // Null, empty, unparsable or incomplete responses all return false without trying a
        // refresh.
        if (TextUtils.isEmpty(response)) return false;
        try {
            JSONObject json = new JSONObject(response);
            if (!json.getBoolean("success")) {
                String cause = json.getString("cause");
                if (cause.equals("Token not valid")) {
                    loggedInAgain = refreshToken(ctx);
                }
            }
        } catch (JSONException ignore) {

        }
        return loggedInAgain;
    }

    private static boolean refreshToken(Context ctx) {
        // A null token skips the login and goes straight to the failure path.
        String firebaseToken = FirebaseInstanceId.getInstance().getToken();
        boolean success = false;
        if (firebaseToken != null) {
            try {
                String email = PrefsStore.getInstance().getString(ctx, "email");
                String password = PrefsStore.getInstance().getString(ctx, "password");
                ApiRequestTask.ApiRequestBuilder builder = ApiRequestTask.ApiRequestBuilder.of(ctx)
                        .withEmail(email)
                        .withPassword(password)
                        .withToken(firebaseToken);
                success = new ApiRequestTask(builder).runSync();
            } catch (Exception ex) {
                ex.printStackTrace();
                success = false;
            }
        }
        if (!success) {
            // Posted to the main looper because this may run on the request's background thread.
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(ctx, R.string.generic_login_error, Toast.LENGTH_SHORT).show());
            PrefsStore.getInstance().clearNotificationKeys(ctx);
            restartApp(ctx);
        }
        return success;
    }

    private static void restartApp(Context ctx) {
        String isRestarting = PrefsStore.getInstance().getString(ctx, "is_restarting_app");
        // Boolean.valueOf accepts "true" in any case and treats anything else, or a missing value,
        // as false.
        boolean restarting = isRestarting != null && Boolean.valueOf(isRestarting);
        if (ctx instanceof Activity) {
            ((Activity) ctx).finish();
        }
        if (!restarting) {
            // The flag is written before launching, so a second failure while it is set only
            // finishes the Activity. FLAG_ACTIVITY_NEW_TASK lets the launch work from a Context
            // that is not an Activity.
            PrefsStore.getInstance().putString(ctx, "is_restarting_app", "true");
            // restart app
            ctx.startActivity(new Intent(ctx, LaunchScreenActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
