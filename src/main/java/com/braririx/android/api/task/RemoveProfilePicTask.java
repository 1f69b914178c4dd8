/*
 * Asks the server to remove the signed-in user's profile picture with a POST and reports the
 * server's success flag to the callback. doInBackground retries through SessionManager on a token
 * error. It maps a null response, unparseable JSON or a missing success key to false.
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

public class RemoveProfilePicTask extends AsyncTask<Void, Void, Boolean> {
    private final WeakReference<Context> contextRef;
    private final int userId;
    private final Callback<Boolean> callback;

    public RemoveProfilePicTask(Context context, Callback<Boolean> callback) {
        this.contextRef = new WeakReference<>(context);
        // The stored user_id must be a decimal integer string, or parseInt throws here before the
        // task exists.
        this.userId = Integer.parseInt(PrefsStore.getInstance().getString(context, "user_id"));
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        String response = ApiClient.get(this.contextRef.get(), "/user/" + this.userId + "/remove-profile-pic", "post");
        // Retry the request when the response reported a token error
        if (SessionManager.handleTokenError(this.contextRef.get(), response)) {
            // Recursing repeats the POST; the token check comes before the null check, so
            // handleTokenError also receives a null response.
            return doInBackground();
        }
        if (response == null) {
            return false;
        }
        try {
            return new JSONObject(response).getBoolean("success");
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (this.callback != null) {
            callback.onResult(result);
        }
    }
}
