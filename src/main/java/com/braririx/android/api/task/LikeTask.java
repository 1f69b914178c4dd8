/*
 * The constructor fixes the stored user id from PrefsStore. doInBackground posts it with both
 * flags to "/like/{postId}", and onPostExecute passes the state to the optional callback. The
 * response's "success" flag is not checked; only result.like is read.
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

/**
 * Likes or unlikes the post with postId for the stored user. Returns the like state the server
 * reports.
 */
public class LikeTask extends AsyncTask<Void, Void, Boolean> {

    private final WeakReference<Context> contextRef;
    private final int userId;
    private final int postId;
    private final boolean mustLike;
    private final boolean mustSendNotification;
    private final Callback<Boolean> callback;

    public LikeTask(Context context, int postId, boolean like, boolean sendNotification, Callback<Boolean> callback) {

        this.contextRef = new WeakReference<>(context);

        // Integer.parseInt throws NumberFormatException while the task is being built if the
        // stored "user_id" is not a decimal integer.
        this.userId = Integer.parseInt(PrefsStore.getInstance().getString(context, "user_id"));
        this.postId = postId;
        this.mustLike = like;
        this.mustSendNotification = sendNotification;
        this.callback = callback;

    }

    @Override
    protected Boolean doInBackground(Void... voids) {

        String result = ApiClient.requestWithParams(contextRef.get(), "/like/" + postId,
                new String[]{"user_id", "must_like", "must_send_notification"},
                new String[]{String.valueOf(userId), String.valueOf(mustLike), String.valueOf(mustSendNotification)}, "post");

        // If SessionManager.handleTokenError accepts the response, the like request is sent again
        // recursively, and the repeated call's state is returned.
        if (SessionManager.handleTokenError(contextRef.get(), result)) {
            return doInBackground();
        }

        // With no response at all the task reports false, even when a like was requested. The
        // fallback to mustLike below only covers a body that cannot be read.
        if (result == null) {
            return false;
        }

        // Falls back to the requested state if the response can't be parsed
        boolean like = mustLike;

        try {

            JSONObject jsonObject = new JSONObject(result);

            // For example, mustLike true and a reply of {"result":{"like":false}} report false,
            // because the server's value wins.
            like = jsonObject.getJSONObject("result").getBoolean("like");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return like;

    }

    @Override
    protected void onPostExecute(Boolean liked) {
        super.onPostExecute(liked);

        if (this.callback != null) {
            this.callback.onResult(liked);
        }
    }
}
