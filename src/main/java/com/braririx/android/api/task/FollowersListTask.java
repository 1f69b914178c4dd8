/*
 * Fetches one page of the followers of a given user and hands them to the optional callback as an
 * ItemList of User objects. doInBackground requests "/user/{userId}/followers" with the page
 * number and always returns a list, never null. The list is empty when there is no response or
 * "success" is false, and it keeps whatever was parsed before a JSON error.
 */
package com.braririx.android.api.task;

import android.content.Context;
import android.os.AsyncTask;

import com.braririx.android.analytics.ApiClient;
import com.braririx.android.analytics.SessionManager;
import com.braririx.android.callback.Callback;
import com.braririx.android.model.ItemList;
import com.braririx.android.model.User;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowersListTask extends AsyncTask<Void, Void, ItemList> {

    private final WeakReference<Context> contextRef;
    private final int userId;
    private final int page;
    private final Callback<ItemList> callback;

    public FollowersListTask(Context context, int userId, int page, Callback<ItemList> callback) {

        this.contextRef = new WeakReference<>(context);
        this.userId = userId;
        this.page = page;
        this.callback = callback;

    }

    @Override
    protected ItemList doInBackground(Void... voids) {

        ItemList itemList = new ItemList();

        String result = ApiClient.requestWithParams(contextRef.get(),
                "/user/" + this.userId + "/followers",
                new String[]{"page"},
                new String[]{String.valueOf(this.page)}, "get");

        // If SessionManager.handleTokenError accepts the response, the same page is requested
        // again through a recursive doInBackground call, and that call's list is returned.
        if (SessionManager.handleTokenError(contextRef.get(), result)) {
            return doInBackground();
        }

        if (result == null) {
            return itemList;
        }

        try {
            JSONObject jsonObject = new JSONObject(result);

            if (!jsonObject.getBoolean("success")) {
                return itemList;
            }

            // The page count is set before any entry is read, so a list that a JSON error cuts
            // short still carries it.
            itemList.setPages(jsonObject.getInt("pages"));

            JSONArray jsonUsers = jsonObject.getJSONArray("result");

            for (int i = 0; i < jsonUsers.length(); i++) {

                JSONObject jsonUser = jsonUsers.getJSONObject(i);

                int followerUserId = jsonUser.getInt("user_id");
                String name = jsonUser.getString("name");
                String surname = jsonUser.getString("surname");
                String username = jsonUser.getString("username");

                itemList.add(new User(followerUserId, username, name, surname));

            }

        } catch (JSONException e) {
            // Entries added before the error stay in the list. For example, if the third entry
            // lacks "surname", getString throws and the returned list holds the first two users.
            e.printStackTrace();
        }


        return itemList;
    }

    @Override
    protected void onPostExecute(ItemList outcome) {
        super.onPostExecute(outcome);

        if(this.callback != null) {
            this.callback.onResult(outcome);
        }
    }
}
