/*
 * Sends the given field map as the parameters of a POST to "/user/{id}/edit" for the stored user
 * and reports the server's success flag to the callback.
 */
package com.braririx.android.api.task;

import android.content.Context;
import android.os.AsyncTask;

import com.braririx.android.callback.Callback;
import com.braririx.android.analytics.ApiClient;
import com.braririx.android.analytics.SessionManager;
import com.braririx.android.data.prefs.PrefsStore;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditProfileTask extends AsyncTask<Void, Void, Boolean> {

    private final Map<String, String> params;
    private final Callback<Boolean> callback;
    private final WeakReference<Context> contextRef;
    private final int userId;

    public EditProfileTask(Context context, Map<String, String> params, Callback<Boolean> callback) {
        contextRef = new WeakReference<>(context);
        // The stored id must be a decimal int; anything else makes Integer.parseInt throw from the
        // constructor, so here there is no cancel path as in ChatListTask.
        userId = Integer.parseInt(PrefsStore.getInstance().getString(context, "user_id"));
        this.params = params;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // Keys and values are pulled in two separate passes and the request pairs them by array
        // index, so the map must not change between these two lines.
        String[] keys = params.keySet().toArray(new String[0]);
        String[] values = params.values().toArray(new String[0]);
        String response = ApiClient.requestWithParams(contextRef.get(), "/user/" + userId + "/edit", keys, values, "post");
        // On a reported token error the request is sent again with the same params.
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
