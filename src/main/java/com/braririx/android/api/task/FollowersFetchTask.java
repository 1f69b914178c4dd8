/*
 * Lists one page of the users following an artist, with a GET to /artist/{id}/followers that sends
 * the stored viewer id and the page number. The result arrives as an ItemList of User objects.
 * doInBackground creates the list first and returns that same instance on every path, so the
 * callback always receives a list, possibly empty. The constructor parses the stored user id, and
 * SessionManager may trigger a recursive retry.
 */
package com.braririx.android.api.task;

import android.content.Context;
import android.os.AsyncTask;

import com.braririx.android.callback.Callback;
import com.braririx.android.model.ItemList;
import com.braririx.android.model.User;
import com.braririx.android.analytics.ApiClient;
import com.braririx.android.analytics.SessionManager;
import com.braririx.android.data.prefs.PrefsStore;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowersFetchTask extends AsyncTask<Void, Void, ItemList> {

    private final WeakReference<Context> contextRef;
    private final Callback<ItemList> callback;
    private final int userId;
    private final String artistId;
    private final int page;

    public FollowersFetchTask(Context context,
                              String artistId,
                              int page,
                              Callback<ItemList> callback) {
        contextRef = new WeakReference<>(context);
        this.artistId = artistId;
        final String userIdString = PrefsStore.getInstance().getString(context, "user_id");
        userId = Integer.parseInt(userIdString);
        this.page = page;
        this.callback = callback;
    }

    @Override
    protected ItemList doInBackground(Void... voids) {
        // Returned on every path below, including failures.
        final ItemList users = new ItemList();

        final String body = ApiClient.requestWithParams(contextRef.get(),
                "/artist/" + artistId + "/followers",
                new String[]{ "viewer_user_id", "page" },
                new String[]{ String.valueOf(userId), String.valueOf(page) },
                "get");

        // A null body returns at once, before SessionManager is asked about token errors.
        if (body == null) {
            return users;
        }

        if (SessionManager.handleTokenError(contextRef.get(), body)) {
            return doInBackground();
        }

        try {
            final JSONObject json = new JSONObject(body);

            final boolean success = json.getBoolean("success");
            if (success) {
                // The page count is set before the users are read. Here result is itself the array
                // of users, not an object wrapping it.
                users.setPages(json.getInt("pages"));

                final JSONArray items = json.getJSONArray("result");
                // Each entry needs user_id, user_username, user_name and user_surname. A failure
                // midway leaves the users already added; for example, a bad fourth entry returns
                // three.
                for (int i = 0; i < items.length(); i++) {
                    final JSONObject user = items.getJSONObject(i);

                    final int id = user.getInt("user_id");
                    final String username = user.getString("user_username");
                    final String name = user.getString("user_name");
                    final String surname = user.getString("user_surname");

                    users.add(new User(id, username, name, surname));
                }

                return users;
            } else {
                // success=false yields the empty list with no page count set.
                return users;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Any users added before the exception are still returned.
            return users;
        }
    }

    @Override
    protected void onPostExecute(ItemList users) {
        super.onPostExecute(users);

        if (callback != null) {
            callback.onResult(users);
        }
    }
}
