/*
 * Sends a follow or unfollow request for the user stored under "user_id" in PrefsStore and reports
 * the follow state that the server returns. The constructor reads that user id at once, on the
 * calling thread. doInBackground then posts both ids, the two flags and the type to "/follow", and
 * onPostExecute passes the Boolean to the optional callback. A missing response, a false "success"
 * flag or JSON that cannot be read all give false.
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

public class FollowUserTask extends AsyncTask<Void, Void, Boolean> {

    private final WeakReference<Context> contextRef;
    private final int userId;
    private final String followType;
    private final String followId;
    private final boolean mustFollow;
    private final boolean mustSendNotification;
    private final Callback<Boolean> callback;

    public FollowUserTask(Context context, String type, String followId, boolean mustFollow, boolean mustSendNotification, Callback<Boolean> callback) {

        this.contextRef = new WeakReference<>(context);

        // Integer.parseInt throws NumberFormatException here, while the task is being built, when
        // the stored value is not a decimal integer.
        this.userId = Integer.parseInt(PrefsStore.getInstance().getString(context, "user_id"));
        this.followType = type;
        this.followId = followId;
        this.mustFollow = mustFollow;
        this.mustSendNotification = mustSendNotification;
        this.callback = callback;

    }

    @Override
    protected Boolean doInBackground(Void... voids) {

        String result = ApiClient.requestWithParams(contextRef.get(), "/follow",
                new String[]{"user_id", "follow_id", "must_follow", "must_send_notification", "type"},
                new String[]{String.valueOf(userId),
                        String.valueOf(followId),
                        String.valueOf(mustFollow),
                        String.valueOf(mustSendNotification),
                        followType}, "post");

        // When SessionManager.handleTokenError accepts the response, the whole request is sent
        // again by calling doInBackground recursively, and the answer of that call is returned in
        // place of this one.
        if (SessionManager.handleTokenError(contextRef.get(), result)) {
            return doInBackground();
        }

        if (result == null) {
            return false;
        }

        try {

            JSONObject jsonObject = new JSONObject(result);

            if (!jsonObject.getBoolean("success")) {
                return false;
            }

            jsonObject = jsonObject.getJSONObject("result");

            // The result is the server's is_following value, not the requested mustFollow. For
            // example, a request with mustFollow true that gets back
            // {"success":true,"result":{"is_following":false}} reports false.
            return jsonObject.getBoolean("is_following");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean isFollowing) {
        super.onPostExecute(isFollowing);

        if (this.callback != null) {
            this.callback.onResult(isFollowing);
        }
    }
}
