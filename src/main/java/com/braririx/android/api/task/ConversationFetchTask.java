/*
 * Fetches one page of messages exchanged with a given user from "/chat/conversation" and passes
 * the resulting Conversation to the callback on the main thread. doInBackground sends
 * interlocutor_user_id and oldest_msg_time and repeats the request when
 * SessionManager.handleTokenError reports a token problem. It then fills the Conversation with the
 * paging flag, the optional interlocutor and the messages in array order. A missing response gives
 * null, while a parse error gives whatever was filled before it failed.
 */
package com.braririx.android.api.task;

import android.content.Context;
import android.os.AsyncTask;

import com.braririx.android.callback.Callback;
import com.braririx.android.model.ChatMessage;
import com.braririx.android.model.Conversation;
import com.braririx.android.model.User;
import com.braririx.android.analytics.ApiClient;
import com.braririx.android.analytics.SessionManager;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches one page of the conversation with interlocutorId, paged by oldestMsgTime, into a
 * Conversation.
 */
public class ConversationFetchTask extends AsyncTask<Void, Void, Conversation> {

    /**
     * Id of the other participant, sent as interlocutor_user_id.
     */
    private final int interlocutorId;
    private final int oldestMsgTime;
    private final Callback<Conversation> callback;
    private final WeakReference<Context> contextRef;

    public ConversationFetchTask(Context context, int interlocutorId, int oldestMsgTime, Callback<Conversation> callback) {
        contextRef = new WeakReference<>(context);
        this.interlocutorId = interlocutorId;
        this.oldestMsgTime = oldestMsgTime;
        this.callback = callback;
    }

    @Override
    protected Conversation doInBackground(Void... voids) {
        Conversation conversation = new Conversation();
        String response = ApiClient.requestWithParams(
                contextRef.get(),
                "/chat/conversation",
                new String[] {"interlocutor_user_id", "oldest_msg_time"},
                new String[] {String.valueOf(interlocutorId), String.valueOf(oldestMsgTime)},
                "get");
        // Here a null response is checked before the token handler and is passed on as null rather
        // than as an empty Conversation, so the callback must accept null.
        if (response == null) return null;
        // A true result re-runs the request from scratch and builds a new Conversation.
        if (SessionManager.handleTokenError(contextRef.get(), response)) return doInBackground();
        try {
            JSONObject json = new JSONObject(response);
            // "user" is optional and leaves the interlocutor unset when absent. "result" and
            // "end_paginating" are required.
            JSONObject owner = json.optJSONObject("user");
            JSONArray messages = json.getJSONArray("result");

            // The flag is inverted: end_paginating true means there is no older page, so hasMore
            // becomes false.
            conversation.setHasMore(!json.getBoolean("end_paginating"));
            if (owner != null)
                conversation.setInterlocutor(new User(
                    owner.getInt("user_id"),
                    owner.getString("username"),
                    owner.getString("name"),
                    owner.getString("surname")));
            for (int i = 0; i < messages.length(); i++) {
                JSONObject message = messages.getJSONObject(i);
                // The time arrives as a JSON string and is parsed to int, e.g. "1500" becomes
                // 1500.
                conversation.add(new ChatMessage(
                        message.getInt("from_user_id"),
                        message.getInt("to_user_id"),
                        message.getString("message"),
                        Integer.parseInt(message.getString("time"))));
            }
        } catch (JSONException e) {
            // A parse error stops filling, but the messages already added stay, and the partly
            // built Conversation is still returned.
            e.printStackTrace();
        }
        return conversation;
    }

    @Override
    protected void onPostExecute(Conversation conversation) {
        super.onPostExecute(conversation);
        if (callback != null) {
            callback.onResult(conversation);
        }
    }
}
