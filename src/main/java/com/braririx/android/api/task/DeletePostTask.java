/*
 * Posts a delete request to "/delete-post/{id}" and reports the server's success flag to the
 * callback. One constructor targets a post by id and sends must_delete true. The other targets a
 * track id, sets the post id to -1 (sent as 0) and sends must_delete false.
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

public class DeletePostTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * -1 marks the track-id form and is never sent, because the path maps it to 0.
     */
    private int postId;
    private final boolean mustDelete;
    private String trackId;
    private final Callback<Boolean> callback;
    private final WeakReference<Context> contextRef;

    public DeletePostTask(Context context, int postId, Callback<Boolean> callback) {
        contextRef = new WeakReference<>(context);
        this.postId = postId;
        mustDelete = true;
        this.callback = callback;
    }

    public DeletePostTask(Context context, String songId, Callback<Boolean> callback) {
        contextRef = new WeakReference<>(context);
        this.postId = -1;
        this.trackId = songId;
        mustDelete = false;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // Example: new DeletePostTask(ctx, 17, cb) sends "/delete-post/17" with must_delete "true"
        // and track_id "". The track form sends "/delete-post/0" with must_delete "false" and the
        // given track id.
        String response = ApiClient.requestWithParams(contextRef.get(), "/delete-post/" + (postId == -1 ? 0 : postId), new String[] {"must_delete", "track_id"}, new String[] {String.valueOf(mustDelete), trackId == null ? "" : trackId}, "post");
        // A token error repeats the whole request; a null reply or unparsable JSON ends as false.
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
