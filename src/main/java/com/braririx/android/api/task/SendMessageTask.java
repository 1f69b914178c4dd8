/*
 * Posts a chat message to "/chat/new-message" for the given recipient and passes the server's
 * success flag to the callback on the main thread.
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

public class SendMessageTask extends AsyncTask<Void, Void, Boolean> {

    private final int toUserId;
    private final String message;
    private final Callback<Boolean> callback;
    private final WeakReference<Context> contextRef;

    public SendMessageTask(Context context, int toUserId, String message, Callback<Boolean> callback) {
        contextRef = new WeakReference<>(context);
        this.toUserId = toUserId;
        this.message = message;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // String.valueOf turns a null message into the text "null", which is then sent as the
        // message, e.g. user 12 with null gets message "null".
        String response = ApiClient.requestWithParams(contextRef.get(), "/chat/new-message", new String[] {"to_user_id", "message"}, new String[] {String.valueOf(toUserId), String.valueOf(message)}, "post");
        // The callback gets false when no response came back or parsing fails, and otherwise
        // "success".
        if (response == null) return false;
        // Token errors are handled only after the null check, and the retry sends the same message
        // again.
        if (SessionManager.handleTokenError(contextRef.get(), response)) return doInBackground();
        try {
            JSONObject jsonObject = new JSONObject(response);
            return jsonObject.getBoolean("success");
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
