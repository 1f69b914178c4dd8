/*
 * Removes the linked player from the stored user's account through a GET to
 * "/user/{id}/remove-linked-player" and reports the server's success flag to the callback on the
 * main thread.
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

public class RemoveLinkedPlayerTask extends AsyncTask<Void, Void, Boolean> {

    private final Callback<Boolean> callback;
    private final WeakReference<Context> contextRef;
    private final int userId;

    public RemoveLinkedPlayerTask(Context context, Callback<Boolean> callback) {
        contextRef = new WeakReference<>(context);
        // The id is read once here; a value that is not a decimal int throws from the constructor.
        userId = Integer.parseInt(PrefsStore.getInstance().getString(context, "user_id"));
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // No parameters are sent; the stored user id in the path is the only input, e.g. user 7
        // gives "/user/7/remove-linked-player".
        String response = ApiClient.get(contextRef.get(), "/user/" + userId + "/remove-linked-player", "get");
        // A token error re-sends the request; a null reply or unparsable JSON gives false.
        if (SessionManager.handleTokenError(contextRef.get(), response)) return doInBackground();
        if (response == null) return false;
        try {
            JSONObject json = new JSONObject(response);
            return json.getBoolean("success");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        if (callback != null) {
            callback.onResult(success);
        }
    }
}
