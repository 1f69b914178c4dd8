/*
 * Posts a comment by the stored user to /post/{id}/new-comment, sending user_id and the comment
 * text, and reports the server's success flag. The user id is parsed from PrefsStore when the task
 * is built, so a missing or non-numeric value fails there. doInBackground may resend the request
 * when SessionManager asks for it, and onPostExecute hands the result to the callback.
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

public class CommentPostTask extends AsyncTask<Void, Void, Boolean> {

    private final WeakReference<Context> contextRef;
    private final Callback<Boolean> callback;
    private final int userId;
    private final int postId;
    private final String comment;

    public CommentPostTask(Context context,
                           int postId,
                           String comment,
                           Callback<Boolean> callback) {
        contextRef = new WeakReference<>(context);
        final String userIdString = PrefsStore.getInstance().getString(context, "user_id");
        userId = Integer.parseInt(userIdString);
        this.postId = postId;
        this.comment = comment;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        final String body = ApiClient.requestWithParams(contextRef.get(),
                "/post/" + postId + "/new-comment",
                new String[] { "user_id", "comment" },
                new String[] { String.valueOf(userId), String.valueOf(comment) },
                "post");

        // The token check runs before the null test, so it sees the raw body, null included. A
        // true result repeats the whole request recursively.
        if (SessionManager.handleTokenError(contextRef.get(), body)) {
            return doInBackground();
        }

        if (body == null) {
            return false;
        }

        try {
            final JSONObject json = new JSONObject(body);
            // An absent or non-boolean success key lands in the catch below and gives false.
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
            // The callback receives a Boolean object and is skipped when none was supplied.
            callback.onResult(success);
        }
    }
}
