/*
 * Posts the stored user's action against another user to /user/{id}/block, sending blocked_id and
 * the caller's action string, and reports the server's success flag to the callback. The
 * constructor parses the stored user id. doInBackground runs off the main thread, and
 * onPostExecute delivers the Boolean on it.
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

public class BlockUserTask extends AsyncTask<Void, Void, Boolean> {

    private final WeakReference<Context> contextRef;
    private final Callback<Boolean> callback;
    private final String action;
    private final int userId;
    private final int blockedId;

    public BlockUserTask(Context context,
                         String action,
                         int blockedId,
                         Callback<Boolean> callback) {
        contextRef = new WeakReference<>(context);

        this.action = action;
        final String userIdString = PrefsStore.getInstance().getString(context, "user_id");
        userId = Integer.parseInt(userIdString);
        this.blockedId = blockedId;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        final String body = ApiClient.requestWithParams(contextRef.get(),
                "/user/" + userId + "/block",
                new String[]{ "blocked_id", "action" },
                new String[]{ String.valueOf(blockedId), action },
                "post");

        // Here the null check comes before the token check, so a null body returns false without
        // asking SessionManager.
        if (body == null) {
            return false;
        }

        // A true result sends the same request again through recursion and returns that attempt's
        // outcome.
        if (SessionManager.handleTokenError(contextRef.get(), body)) {
            return doInBackground();
        }

        try {
            final JSONObject json = new JSONObject(body);
            // A missing or non-boolean success key throws and becomes false, so callers see false
            // both for a refusal and for a malformed reply.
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
            callback.onResult(success);
        }
    }
}
