/*
 * Posts a listen-preview record for one post on behalf of the stored user and reports the server's
 * success flag to an optional callback. The user id is read from PrefsStore when the task is
 * built, and the request is sent in doInBackground. When the response is a token error, the whole
 * request is sent again.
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

public class ListenPreviewTask extends AsyncTask<Void, Void, Boolean> {

    private final WeakReference<Context> contextRef;
    private final Callback<Boolean> callback;
    private final int userId;
    private final int postId;

    public ListenPreviewTask(Context context, int postId, Callback<Boolean> callback) {
        this.contextRef = new WeakReference<>(context);
        // Parsed at construction, so a missing or non-numeric stored user_id throws on the calling
        // thread rather than in the background.
        this.userId = Integer.parseInt(PrefsStore.getInstance().getString(context, "user_id"));
        this.postId = postId;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        String endpoint = "/listen-preview/" + postId;
        String[] keys = new String[]{"user_id", "post_id"};
        String[] values = new String[]{String.valueOf(userId), String.valueOf(postId)};
        String jsonString = ApiClient.requestWithParams(contextRef.get(), endpoint, keys, values, "post");
        // When handleTokenError returns true, the method calls itself and sends a full new
        // request; each further true result starts another one.
        if (SessionManager.handleTokenError(contextRef.get(), jsonString)) return doInBackground();
        // A null response is reported as false; a body without a boolean success field throws
        // JSONException, which is caught and also reported as false.
        if (jsonString == null) return false;
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            return jsonObject.getBoolean("success");
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        if (callback != null) {
            callback.onResult(success);
        }
    }
}
