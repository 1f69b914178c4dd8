/*
 * Fetches one page of users who liked a post from "/post/{id}/likers" and passes them as a
 * UserList to the callback on the main thread. The page number goes out as the page parameter, and
 * the reply's pages count and result.likers array fill the list. A token error makes the request
 * run again.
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

public class PostLikersTask extends AsyncTask<Void, Void, UserList> {

    private final int postId;
    /**
     * Sent unchanged as the page parameter, e.g. post 3 page 2 requests "/post/3/likers" with page
     * "2".
     */
    private final int page;
    private final Callback<UserList> callback;
    private final WeakReference<Context> contextRef;

    public PostLikersTask(Context context, int postId, int page, Callback<UserList> callback) {
        contextRef = new WeakReference<>(context);
        this.postId = postId;
        this.page = page;
        this.callback = callback;
    }

    @Override
    protected UserList doInBackground(Void... voids) {
        UserList likers = new UserList();
        String response = ApiClient.requestWithParams(contextRef.get(), "/post/" + postId + "/likers", new String[] {"page"}, new String[] {String.valueOf(page)}, "get");
        // A token error re-runs the request and starts again from a fresh UserList.
        if (SessionManager.handleTokenError(contextRef.get(), response)) return doInBackground();
        // A missing reply or success false both give the empty list created above, never null.
        if (response == null) return likers;
        try {
            JSONObject json = new JSONObject(response);
            if (!json.getBoolean("success")) return likers;
            // The page count is set before the array is read, so a later parse error leaves an
            // empty or partly filled list that still reports the server's page count.
            likers.setPages(json.getInt("pages"));

            // Likers sit one level down, under result.likers, not directly in result.
            JSONArray result = json.getJSONObject("result").getJSONArray("likers");
            for (int i = 0; i < result.length(); i++) {
                JSONObject user = result.getJSONObject(i);
                int userId = user.getInt("user_id");
                String username = user.getString("username");
                String name = user.getString("name");
                String surname = user.getString("surname");
                likers.add(new User(userId, username, name, surname));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return likers;
    }

    @Override
    protected void onPostExecute(UserList likers) {
        super.onPostExecute(likers);
        if (callback != null) {
            callback.onResult(likers);
        }
    }
}
