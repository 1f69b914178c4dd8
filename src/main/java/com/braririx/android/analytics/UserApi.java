/*
 * Logs in or registers through ApiClient with the "post" method, then copies the returned account
 * fields, plus the given email and password, into PrefsStore. login reduces the outcome to a
 * boolean. register returns the parsed reply so the caller can read the details of a failure. Both
 * treat a missing response or malformed JSON as failure.
 */
package com.braririx.android.analytics;

import android.content.Context;

import com.braririx.android.data.prefs.PrefsStore;

import org.json.JSONException;
import org.json.JSONObject;

public class UserApi {
    public static boolean login(Context ctx, String email, String password, String pushToken) {
        // A null pushToken drops the firebase_token field, because ApiClient's JSONObject.put
        // removes a key whose value is null.
        String response = ApiClient.requestWithParams(ctx, "/login", new String[]{
                "email",
                "password",
                "firebase_token"
        }, new String[]{
                email, password, pushToken
        }, "post");
        // null here covers network errors, an unmatched method and a missing body alike.
        if (response == null) return false;
        else {
            try {
                JSONObject json = new JSONObject(response);
                if (json.getBoolean("success")) {
                    JSONObject result = json.getJSONObject("result");
                    // Fields are stored one at a time, so a missing field throws partway through,
                    // leaves the earlier values written and returns false.
                    PrefsStore.getInstance().putString(ctx, "user_id", String.valueOf(result.getInt("user_id")));
                    PrefsStore.getInstance().putString(ctx, "email", email);
                    PrefsStore.getInstance().putString(ctx, "password", password);
                    PrefsStore.getInstance().putString(ctx, "name", result.getString("name"));
                    PrefsStore.getInstance().putString(ctx, "surname", result.getString("surname"));
                    PrefsStore.getInstance().putString(ctx, "username", result.getString("username"));
                    PrefsStore.getInstance().putString(ctx, "token", result.getString("token"));
                    // Stored as the text "true" or "false", since putString takes a string.
                    PrefsStore.getInstance().putString(ctx, "hidden_from_map", String.valueOf(result.getBoolean("hidden_from_map")));

                    return true;
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        return false;
    }

    public static JSONObject register(Context ctx, String email, String password, String name, String surname, String username, String firebaseToken) {
        String response = ApiClient.requestWithParams(ctx, "/register", new String[]{
                "email",
                "password",
                "name",
                "surname",
                "username",
                "firebase_token"
        }, new String[] {
                email, password, name, surname, username, firebaseToken
        }, "post");
        // Unlike login, a parsed reply is returned whether or not success is true, so null means
        // only no response or bad JSON.
        if (response == null) return null;
        else {
            try {
                JSONObject json = new JSONObject(response);
                if (json.getBoolean("success")) {
                    JSONObject result = json.getJSONObject("result");
                    // As in login, a missing result field throws after the earlier values are
                    // written, and the method returns null.
                    PrefsStore.getInstance().putString(ctx, "user_id", String.valueOf(result.getInt("user_id")));
                    PrefsStore.getInstance().putString(ctx, "email", email);
                    PrefsStore.getInstance().putString(ctx, "password", password);
                    PrefsStore.getInstance().putString(ctx, "name", result.getString("name"));
                    PrefsStore.getInstance().putString(ctx, "surname", result.getString("surname"));
                    PrefsStore.getInstance().putString(ctx, "username", result.getString("username"));
                    PrefsStore.getInstance().putString(ctx, "token", result.getString("token"));
                    // optBoolean defaults to false, so a missing flag stores an empty string and
                    // does not fail the registration.
                    PrefsStore.getInstance().putString(ctx, "favourite_streaming_service", result.optBoolean("linked_to_spotify", false) ? "spotify" : "");
                    return json;
                } else {
                    return json;
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }
}
