/*
 * Asks the server to log the stored user out with a GET to /user/{id}/logout through
 * ApiClient.get, which takes no extra parameters, and reports the reply's success flag to the
 * callback. The user id is parsed from PrefsStore when the task is built. SessionManager may cause
 * the request to be sent again recursively.
 */
package com.braririx.android.api.task;

import android.content.Context;
import android.os.AsyncTask;

import com.braririx.android.callback.Callback;
import com.braririx.android.analytics.ApiClient;
import com.braririx.android.analytics.SessionManager;
import com.braririx.android.data.prefs.PrefsStore;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoutTask extends AsyncTask<Void, Void, Boolean> {

    private final WeakReference<Context> contextRef;
    private final Callback<Boolean> callback;
    private final int userId;

    public LogoutTask(Context context,
                      Callback<Boolean> callback) {
        contextRef = new WeakReference<>(context);
        final String userIdString = PrefsStore.getInstance().getString(context, "user_id");
        userId = Integer.parseInt(userIdString);
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        final String body = ApiClient.get(contextRef.get(),
                "/user/" + userId + "/logout",
                "get");

        // Repeat the request when the checker asks for it
        if (SessionManager.handleTokenError(contextRef.get(), body)) {
            return doInBackground();
        }

        // A null body only reaches this point after the token check, and gives false.
        if (body == null) {
            return false;
        }

        try {
            final JSONObject json = new JSONObject(body);
            // Only a boolean success key counts. A missing key or unparsable body is caught below
            // and gives false.
            return json.getBoolean("success");
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);

        if (callback != null) {
            // The callback runs on the main thread in onPostExecute and is skipped when null.
            callback.onResult(success);
        }
    }
}
