/*
 * Loads one page of the signed-in user's chat list on a background thread and hands it to the
 * callback on the main thread. The constructor reads the user id from PrefsStore and cancels the
 * task at once when that value is empty. doInBackground requests "/user/{id}/chats" with the
 * oldest_msg_time cursor and repeats the request when SessionManager.handleTokenError reports a
 * token problem. It then parses each entry into a ChatList.Chat. A missing reply, a failed reply
 * or a parse error yields an empty or partly filled ChatList rather than null.
 */
package com.braririx.android.api.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.braririx.android.callback.Callback;
import com.braririx.android.model.ChatList;
import com.braririx.android.model.User;
import com.braririx.android.analytics.ApiClient;
import com.braririx.android.analytics.SessionManager;
import com.braririx.android.data.prefs.PrefsStore;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatListTask extends AsyncTask<Void, Void, ChatList> {
    /**
     * Paging cursor, sent unchanged as oldest_msg_time.
     */
    private final int oldestMsgTime;
    private final Callback<ChatList> callback;
    private final int userId;
    private final WeakReference<Context> contextRef;

    public ChatListTask(Context context, int oldestMsgTime, Callback<ChatList> callback) {
        contextRef = new WeakReference<>(context);
        this.oldestMsgTime = oldestMsgTime;
        this.callback = callback;

        String userIdStr = PrefsStore.getInstance().getString(context, "user_id");
        // Checking for an empty value first keeps Integer.parseInt from throwing on a user who is
        // not stored, which the other tasks here do not check.
        if (!TextUtils.isEmpty(userIdStr)) userId = Integer.parseInt(userIdStr);
        else {
            userId = 0;
            // Cancelling before execution makes AsyncTask call onCancelled instead of
            // onPostExecute, so the callback never fires when no user id is stored.
            cancel(true);
        }
    }

    @Override
    protected ChatList doInBackground(Void... voids) {
        ChatList chats = new ChatList();
        String response = ApiClient.requestWithParams(contextRef.get(), "/user/" + userId + "/chats", new String[] {"oldest_msg_time"}, new String[] {String.valueOf(oldestMsgTime)}, "get");
        // A true result re-runs the whole request from the start with a fresh ChatList, e.g. user
        // 42 sends "/user/42/chats" again.
        if (SessionManager.handleTokenError(contextRef.get(), response)) return doInBackground();
        if (response == null) return chats;
        try {
            JSONObject json = new JSONObject(response);
            if (!json.getBoolean("success")) return chats;
            chats.setLastPage(json.getBoolean("end_paginating"));

            JSONArray result = json.getJSONArray("result");
            for (int i = 0; i < result.length(); i++) {
                JSONObject jsonChat = result.getJSONObject(i);
                // This local userId is the other participant of the chat and shadows the field
                // that holds the signed-in user's id.
                int userId = jsonChat.getInt("user_id");
                String name = jsonChat.getString("name");
                String surname = jsonChat.getString("surname");
                String username = jsonChat.getString("username");
                String message = jsonChat.getString("message");
                int timeSent = Integer.parseInt(jsonChat.getString("time"));
                chats.add(new ChatList.Chat(new User(userId, username, name, surname), message, timeSent));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return chats;
    }

    @Override
    protected void onPostExecute(ChatList notificationList) {
        super.onPostExecute(notificationList);
        if (callback != null) {
            callback.onResult(notificationList);
        }
    }
}
