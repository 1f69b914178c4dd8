/*
 * Asks the server to hide or show the stored user's location and reports the "success" flag of the
 * answer to the optional callback. The user id is read from PrefsStore when the task is built and
 * placed in the path "/user/{id}/location/hide". mustHide travels as the text "true" or "false". A
 * missing or unreadable response gives false.
 */
package com.braririx.android.api.task;

import android.content.Context;
import android.os.AsyncTask;

import com.braririx.android.analytics.ApiClient;
import com.braririx.android.analytics.SessionManager;
import com.braririx.android.callback.Callback;
import com.braririx.android.data.prefs.PrefsStore;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class HideLocationTask extends AsyncTask<Void, Void, Boolean> {

    private final WeakReference<Context> contextRef;
    private final int userId;
    private final boolean mustHide;
    private final Callback<Boolean> callback;

    public HideLocationTask(Context context, boolean mustHide, Callback<Boolean> callback) {

        this.contextRef = new WeakReference<>(context);

        // Integer.parseInt throws NumberFormatException here, on the calling thread, when the
        // stored "user_id" is not a decimal integer.
        this.userId = Integer.parseInt(PrefsStore.getInstance().getString(context, "user_id"));
        this.mustHide = mustHide;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {

        String result = ApiClient.requestWithParams(contextRef.get(), "/user/" + userId + "/location/hide",
                new String[]{"must_hide"},
                new String[]{String.valueOf(mustHide)}, "post");

        // When SessionManager.handleTokenError accepts the response, the post is repeated by a
        // recursive doInBackground call, and that result is returned.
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
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);

        if (this.callback != null) {
            this.callback.onResult(success);
        }
    }
}
