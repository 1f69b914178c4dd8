/*
 * Asks the server to remove a comment with a GET to "/comment/{id}/remove" and reports its success
 * flag to the callback on the main thread.
 */
package com.braririx.android.api.task;

import android.content.Context;
import android.os.AsyncTask;

import com.braririx.android.callback.Callback;
import com.braririx.android.analytics.ApiClient;
import com.braririx.android.analytics.SessionManager;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoveCommentTask extends AsyncTask<Void, Void, Boolean> {

    private final int commentId;
    private final Callback<Boolean> callback;
    private final WeakReference<Context> contextRef;

    public RemoveCommentTask(Context context, int commentId, Callback<Boolean> callback) {
        contextRef = new WeakReference<>(context);
        this.commentId = commentId;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // The id lives only in the path and no parameters are sent, e.g. comment 9 gives
        // "/comment/9/remove".
        String response = ApiClient.get(contextRef.get(), "/comment/" + commentId + "/remove", "get");
        // After a token error the same request is repeated; a null reply or JSON without a boolean
        // success ends as false.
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
