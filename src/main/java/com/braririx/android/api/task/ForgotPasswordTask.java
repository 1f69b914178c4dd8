/*
 * Posts an email address to "/forgot-password" and reports the response's "success" flag to the
 * optional callback. A null response, or a body that is not JSON or has no boolean "success",
 * gives false.
 */
package com.braririx.android.api.task;

import android.content.Context;
import android.os.AsyncTask;

import com.braririx.android.analytics.ApiClient;
import com.braririx.android.analytics.SessionManager;
import com.braririx.android.callback.Callback;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordTask extends AsyncTask<Void, Void, Boolean> {

    private final WeakReference<Context> contextRef;
    private final String email;
    private final Callback<Boolean> callback;

    public ForgotPasswordTask(Context context, String email, Callback<Boolean> callback) {

        this.contextRef = new WeakReference<>(context);
        this.email = email;
        this.callback = callback;

    }

    @Override
    protected Boolean doInBackground(Void... voids) {

        String result = ApiClient.requestWithParams(contextRef.get(), "/forgot-password",
                new String[]{"email"},
                new String[]{email}, "post");

        // If SessionManager.handleTokenError accepts the response, the post is sent again through
        // a recursive doInBackground call, and that result is returned.
        if (SessionManager.handleTokenError(contextRef.get(), result)) {
            return doInBackground();
        }

        if (result == null) {
            return false;
        }


        try {
            JSONObject jsonObject = new JSONObject(result);

            // Only the flag is read; anything else in the body is ignored.
            return jsonObject.getBoolean("success");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean outcome) {
        super.onPostExecute(outcome);

        if (this.callback != null) {
            this.callback.onResult(outcome);
        }
    }
}
