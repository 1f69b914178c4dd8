package com.braririx.android.api.task;

import android.content.Context;
import android.os.AsyncTask;

import com.braririx.android.analytics.UserApi;
import com.braririx.android.callback.Callback;

import java.lang.ref.WeakReference;

/**
 * Runs UserApi.login with the endpoint, key and value taken from an ApiRequestBuilder.
 */
public final class ApiRequestTask extends AsyncTask<Void, Void, Boolean> {

    private final WeakReference<Context> contextRef;
    private final Callback<Boolean> callback;
    private final String  key;
    private final String  value;
    private final String  endpoint;

    public ApiRequestTask(ApiRequestBuilder builder){
        // The builder keeps a strong reference to the context, but the task keeps only a weak one.
        // The login call may therefore receive null.
        this.contextRef = new WeakReference<>(builder.context);
        this.endpoint = builder.endpoint;
        this.key = builder.key;
        this.value = builder.value;
        this.callback = builder.callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        return UserApi.login(contextRef.get(), endpoint, key, value);
    }
    
    /**
     * Runs on the calling thread and returns the result directly. onPostExecute and the callback
     * are not invoked on this path.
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

    /**
     * Created only through of(Context). Fields left unset stay null and are passed to login as
     * null.
     */
    public static class ApiRequestBuilder {
        String value;
        String endpoint;
        String key;
        Context context;
        Callback<Boolean> callback;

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

        public ApiRequestBuilder withEndpoint(String endpoint) {
            this.endpoint = endpoint;
            return this;
        }

        public ApiRequestBuilder withValue(String value) {
            this.value = value;
            return this;
        }

        public ApiRequestBuilder withKey(String key) {
            this.key = key;
            return this;
        }
    }
}
