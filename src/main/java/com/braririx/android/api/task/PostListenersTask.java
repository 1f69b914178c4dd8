/*
 * Fetches one page of a post's listeners from "/post/{id}/listeners" and hands them to the
 * callback as a UserList on the main thread. doInBackground sends the page parameter and retries
 * after a token error. It stores the reply's page count, then appends a User for each element of
 * result.listeners. A missing or failed reply gives an empty list instead of null.
 */
package com.braririx.android.api.task;

import android.content.Context;
import android.os.AsyncTask;

import com.braririx.android.callback.Callback;
import com.braririx.android.model.User;
import com.braririx.android.model.UserList;
import com.braririx.android.analytics.ApiClient;
import com.braririx.android.analytics.SessionManager;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostListenersTask extends AsyncTask<Void, Void, UserList> {

    private final int postId;
    /**
     * Passed unchanged as the page parameter, e.g. post 4 page 1 requests "/post/4/listeners" with
     * page "1".
     */
    private final int page;
    private final Callback<UserList> callback;
    private final WeakReference<Context> contextRef;

    public PostListenersTask(Context context, int postId, int page, Callback<UserList> callback) {
        contextRef = new WeakReference<>(context);
        this.postId = postId;
        this.page = page;
        this.callback = callback;
    }

    @Override
    protected UserList doInBackground(Void... voids) {
        UserList listeners = new UserList();
        String response = ApiClient.requestWithParams(contextRef.get(), "/post/" + postId + "/listeners", new String[] {"page"}, new String[] {String.valueOf(page)}, "get");
        // A true result sends the same request again, building a new empty UserList first.
        if (SessionManager.handleTokenError(contextRef.get(), response)) return doInBackground();
        if (response == null) return listeners;
        try {
            JSONObject json = new JSONObject(response);
            if (!json.getBoolean("success")) return listeners;
            // The total page count is recorded before the array is read, so a parse error later
            // still returns a list with that count and any users added so far.
            listeners.setPages(json.getInt("pages"));

            // Users are nested under result.listeners; a missing key throws JSONException and
            // leaves the list empty.
            JSONArray result = json.getJSONObject("result").getJSONArray("listeners");
            for (int i = 0; i < result.length(); i++) {
                JSONObject user = result.getJSONObject(i);
                int userId = user.getInt("user_id");
                String username = user.getString("username");
                String name = user.getString("name");
                String surname = user.getString("surname");
                listeners.add(new User(userId, username, name, surname));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return listeners;
    }

    @Override
    protected void onPostExecute(UserList listeners) {
        super.onPostExecute(listeners);
        if (callback != null) {
            callback.onResult(listeners);
        }
    }
}
