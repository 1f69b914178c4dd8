/*
 * Builds a login request from a chained builder and runs it on the AsyncTask background thread or
 * on the calling thread. ApiRequestBuilder.of captures the context, the with methods fill in the
 * email, token, password and callback, and the task copies them in its constructor. Only the
 * asynchronous path passes the result to the callback, from onPostExecute.
 */
package com.braririx.android.api.task;

import android.content.Context;
import android.os.AsyncTask;

import com.braririx.android.analytics.UserApi;
import com.braririx.android.callback.Callback;

import java.lang.ref.WeakReference;

/**
 * Runs UserApi.login with the email, password and token taken from an ApiRequestBuilder.
 */
public final class ApiRequestTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * Held weakly so a queued task does not keep the context alive; if the context has been
     * collected, login receives null.
     */
    private final WeakReference<Context> contextRef;
    private final Callback<Boolean> callback;
    private final String  password;
    private final String  token;
    private final String  email;

    public ApiRequestTask(ApiRequestBuilder builder){
        this.contextRef = new WeakReference<>(builder.context);
        this.email = builder.email;
        this.password = builder.password;
        this.token = builder.token;
        this.callback = builder.callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        return UserApi.login(contextRef.get(), email, password, token);
    }
    
    /**
     * Runs login on the caller's thread and returns its result directly; the callback is never
     * invoked here, because onPostExecute runs only after execute.
     */
    public boolean runSync() {
        return doInBackground();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.onResult(result);
        }
    }

    public static class ApiRequestBuilder {
        String token;
        String email;
        String password;
        Context context;
        Callback<Boolean> callback;

        /**
         * Private, so instances come only from of, which fixes the context; any field whose with
         * method is never called stays null and reaches login as null.
         */
        private ApiRequestBuilder(Context context) {
            this.context = context;
        }

        public static ApiRequestBuilder of(Context context) {
            return new ApiRequestBuilder(context);
        }

        public ApiRequestBuilder withCallback(Callback<Boolean> callback) {
            this.callback = callback;
            return this;
        }

        public ApiRequestBuilder withEmail(String email) {
            this.email = email;
            return this;
        }

        public ApiRequestBuilder withToken(String token) {
            this.token = token;
            return this;
        }

        public ApiRequestBuilder withPassword(String password) {
            this.password = password;
            return this;
        }
    }
}
