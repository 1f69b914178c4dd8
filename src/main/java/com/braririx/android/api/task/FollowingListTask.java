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

/**
 * Fetches one page of users that the given user follows. Returns an empty ItemList when there is
 * no response or "success" is false.
 */
public class FollowingListTask extends AsyncTask<Void, Void, ItemList> {

    private final WeakReference<Context> contextRef;
    private final int userId;
    private final int page;
    private final Callback<ItemList> callback;

    public FollowingListTask(Context context, int userId, int page, Callback<ItemList> callback) {

        this.contextRef = new WeakReference<>(context);
        this.userId = userId;
        this.page = page;
        this.callback = callback;

    }

    @Override
    protected ItemList doInBackground(Void... voids) {

        ItemList itemList = new ItemList();

        String result = ApiClient.requestWithParams(contextRef.get(),
                "/user/" + this.userId + "/following",
                new String[]{"page"},
                new String[]{String.valueOf(this.page)}, "get");

        // Repeats the whole request for as long as handleTokenError returns true.
        if (SessionManager.handleTokenError(contextRef.get(), result)) {
            return doInBackground(new Void[0]);
        }

        if (result == null) {
            return itemList;
        }

        try {
            JSONObject jsonObject = new JSONObject(result);

            if (!jsonObject.getBoolean("success")) {
                return itemList;
            }

            // "pages" is stored as the list's total count.
            itemList.setPages(jsonObject.getInt("pages"));

            JSONArray jsonArray = jsonObject.getJSONArray("result");

            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject result2 = jsonArray.getJSONObject(i);

                int followerUserId = result2.getInt("user_id");
                // The local names do not match the keys. "username" holds the "name" value and
                // "name" holds the "username" value.
                String username = result2.getString("name");
                String subtitle = result2.getString("surname");
                String name = result2.getString("username");

                // User receives the "username" value second, the "name" value third and the
                // "surname" value fourth.
                itemList.add(new User(followerUserId, name, username, subtitle));

            }

        } catch (JSONException e) {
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
