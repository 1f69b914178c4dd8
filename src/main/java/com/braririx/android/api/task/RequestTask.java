/*
 * Runs account registration off the main thread and hands the JSON reply to the callback. Callers
 * fill a RequestTask.Builder obtained with a Context and pass it to the constructor, which copies
 * each field. doInBackground forwards those fields to UserApi.register.
 */
package com.braririx.android.api.task;

import android.content.Context;
import android.os.AsyncTask;

import com.braririx.android.callback.Callback;
import com.braririx.android.analytics.UserApi;

import org.json.JSONObject;

public final class RequestTask extends AsyncTask<Void, Void, JSONObject> {

    private final Context context;
    private final String email;
    private final String deviceToken;
    private final String name;
    private final String surname;
    private final String password;
    private final String username;
    private final Callback<JSONObject> callback;

    /**
     * Fields are copied at construction, so later Builder setters do not affect this task, and
     * fields never set stay null and reach register as null.
     */
    public RequestTask(Builder builder) {
        this.context = builder.context;
        this.email = builder.email;
        this.password = builder.password;
        this.deviceToken = builder.deviceToken;
        this.name = builder.name;
        this.surname = builder.surname;
        this.username = builder.username;
        this.callback = builder.callback;
    }

    @Override
    protected JSONObject doInBackground(Void[] voids) {
        // The argument order differs from the field order: email, password, name, surname,
        // username, then device token.
        return UserApi.register(context, email, password, name, surname, username, deviceToken);
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        super.onPostExecute(jsonObject);
        // The reply is passed on exactly as register returned it, with no check of its content.
        if (callback != null) {
            callback.onResult(jsonObject);
        }
    }

    public static class Builder {
        Context context;
        String email;
        String deviceToken;
        String name;
        String password;
        String surname;
        String username;
        Callback<JSONObject> callback;

        /**
         * Private, so every Builder comes from obtain and starts with the Context given there.
         */
        private Builder(Context context) {
            this.context = context;
        }

        public static Builder obtain(Context context) {
            return new Builder(context);
        }

        /**
         * Each setter returns this so calls chain, e.g.
         * Builder.obtain(ctx).setEmail(e).setPassword(p).setCallback(cb).
         */
        public Builder setCallback(Callback<JSONObject> callback) {
            this.callback = callback;
            return this;
        }

        public Builder setEmail(String email) {
            this.email = email;
            return this;
        }

        public Builder setDeviceToken(String deviceToken) {
            this.deviceToken = deviceToken;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setPassword(String password) {
            this.password = password;
            return this;
        }

        public Builder setSurname(String surname) {
            this.surname = surname;
            return this;
        }

        public Builder setUsername(String username) {
            this.username = username;
            return this;
        }
    }
}
