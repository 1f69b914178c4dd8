/*
 * Tells the server, through a POST to "/user/{id}/participate-event", whether the stored user
 * joins or leaves an event, and reports the success flag to the callback.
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

public class ParticipateEventTask extends AsyncTask<Void, Void, Boolean> {

    private final boolean mustParticipate;
    /**
     * Holds the constructor's eventId and is sent as concert_id.
     */
    private final int concertId;
    private final Callback<Boolean> callback;
    private final WeakReference<Context> contextRef;
    private final int userId;

    public ParticipateEventTask(Context context, int eventId, boolean mustParticipate, Callback<Boolean> callback) {
        contextRef = new WeakReference<>(context);
        // A stored id that is not a decimal int throws NumberFormatException here, before the task
        // exists.
        userId = Integer.parseInt(PrefsStore.getInstance().getString(context, "user_id"));
        this.concertId = eventId;
        this.mustParticipate = mustParticipate;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // Example: user 5, event 12 and mustParticipate false send "/user/5/participate-event"
        // with must_participate "false" and concert_id "12".
        String response = ApiClient.requestWithParams(contextRef.get(), "/user/" + userId + "/participate-event", new String[] {"must_participate", "concert_id"}, new String[] {String.valueOf(mustParticipate), String.valueOf(concertId)}, "post");
        // A token error re-sends the request; a null or unparsable reply yields false.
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
