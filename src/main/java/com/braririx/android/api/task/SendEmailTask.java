/*
 * Sends a feedback message by POST to a fixed mail endpoint, tagging it with the signed-in user's
 * id, and tells the callback whether a response came back.
 */
package com.braririx.android.api.task;

import android.content.Context;
import android.os.AsyncTask;

import com.braririx.android.analytics.ApiClient;
import com.braririx.android.callback.Callback;
import com.braririx.android.data.prefs.PrefsStore;

import java.lang.ref.WeakReference;

public class SendEmailTask extends AsyncTask<Void, Void, Boolean> {

    private final WeakReference<Context> contextRef;
    private final String                 from;
    private final String                 body;
    private final Callback<Boolean>      callback;

    public SendEmailTask(Context context, String body, Callback<Boolean> callback) {
        this.contextRef = new WeakReference<>(context);
        // The id is appended as stored, with no parsing, so a non-numeric user_id does not make
        // this constructor throw and is sent as is.
        this.from = "In-App, User ID " + PrefsStore.getInstance().getString(context, "user_id");
        this.body = body;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        String result = ApiClient.executeRequest(this.contextRef.get(),
                                                 "https://www.music-app.example/visual/home/action/send_email.php",
                new String[] { "from", "body" }, new String[] {
                        this.from, this.body
                }, "post");

        // Success means only that executeRequest returned non-null; the response body is not
        // inspected, and there is no token-error retry here.
        return result != null;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (this.callback != null) {
            callback.onResult(result);
        }
    }

}
