/*
 * Sends a push-notification token for the stored user to the server, either asynchronously through
 * execute or on the calling thread through executeSync. The constructor checks the stored user id
 * first. When the id is unusable, it reports false at once and marks the task disabled, so
 * doInBackground returns false without a request. Otherwise the token goes as the "firebase_token"
 * parameter of a GET to "/user/{id}/firebase/new-token", and the "success" flag decides the
 * result.
 */
package com.braririx.android.api.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.braririx.android.analytics.ApiClient;
import com.braririx.android.analytics.SessionManager;
import com.braririx.android.callback.Callback;
import com.braririx.android.data.prefs.PrefsStore;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateFirebaseTokenTask extends AsyncTask<Void, Void, Boolean> {

    private final WeakReference<Context> contextRef;
    /**
     * Cleared only by the constructor when no usable user id is stored. Every later call checks it
     * first.
     */
    private boolean enabled = true;
    private int userId;
    private String token;
    private Callback<Boolean> callback;

    public UpdateFirebaseTokenTask(Context context, String token, Callback<Boolean> callback) {

        contextRef = new WeakReference<>(context);

        String userIdString = PrefsStore.getInstance().getString(context, "user_id");

        // No logged-in user: report failure and skip the request
        if (TextUtils.isEmpty(userIdString) || userIdString.equals("0") || !TextUtils.isDigitsOnly(userIdString)) {

            // The callback is not stored on this path, so the field stays null, onPostExecute
            // skips it, and the caller hears false only once.
            if (callback != null) {
                callback.onResult(false);
            }

            enabled = false;
            return;
        }

        // Reached only for a digit-only value other than "0". For example, "12" gives user id 12,
        // while "0" or "12a" took the early return.
        this.userId = Integer.parseInt(userIdString);

        this.token = token;
        this.callback = callback;


    }

    @Override
    protected Boolean doInBackground(Void... voids) {

        if (!enabled) {
            return false;
        }

        String result = ApiClient.requestWithParams(contextRef.get(), "/user/" + userId + "/firebase/new-token",
                new String[]{"firebase_token"},
                new String[]{String.valueOf(token)}, "get");

        // If SessionManager.handleTokenError accepts the response, the request is repeated
        // recursively, and that result is returned.
        if (SessionManager.handleTokenError(contextRef.get(), result)) {
            return doInBackground();
        }

        if (result == null) {
            return false;
        }

        try {
            JSONObject jsonObject = new JSONObject(result);

            return jsonObject.getBoolean("success");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;

    }

    @Override
    protected void onPostExecute(Boolean outcome) {
        super.onPostExecute(outcome);

        if (this.callback != null) {
            this.callback.onResult(outcome);
        }
    }

    /**
     * Runs the same request on the calling thread and returns its result. onPostExecute is not
     * run, so the callback is not called on this path.
     */
    public Boolean executeSync() {
        return this.doInBackground();
    }

}
