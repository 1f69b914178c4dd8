package com.braririx.android.api.task;

import android.content.Context;
import android.os.AsyncTask;

import com.braririx.android.callback.Callback;
import com.braririx.android.analytics.UserApi;

import org.json.JSONObject;

/**
 * Runs one request through UserApi.register and passes its JSONObject to the callback unchanged.
 * No token retry happens here.
 */
public final class RequestTask extends AsyncTask<Void, Void, JSONObject> {

    /**
     * This holds a strong reference for the task's lifetime, unlike the WeakReference kept by the
     * other tasks.
     */
    private final Context context;
    private final String endpoint;
    private final String method;
    private final String keys;
    private final String values;
    private final String query;
    private final String extra;
    private final Callback<JSONObject> callback;

    /**
     * Values are copied from the Builder here, so setters called later do not affect this task.
     * Only context is always set, and every other field may be null.
     */
    public RequestTask(Builder builder) {
        this.context = builder.context;
        this.endpoint = builder.endpoint;
        this.query = builder.query;
        this.method = builder.method;
        this.keys = builder.keys;
        this.values = builder.values;
        this.extra = builder.extra;
        this.callback = builder.callback;
    }

    @Override
    protected JSONObject doInBackground(Void[] voids) {
        // The argument order differs from the field order: query comes before keys, values and
        // extra, and method comes last.
        JSONObject json = UserApi.register(context, endpoint, query, keys, values, extra, method);
        return json;
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        super.onPostExecute(jsonObject);
        if (callback != null) {
            callback.onResult(jsonObject);
        }
    }

    public static class Builder {
        Context context;
        String endpoint;
        String method;
        String keys;
        String query;
        String values;
        String extra;
        Callback<JSONObject> callback;

        /**
         * The private constructor makes obtain the only way to get a Builder.
         */
        private Builder(Context context) {
            this.context = context;
        }

        public static Builder obtain(Context context) {
            return new Builder(context);
        }

        public Builder setCallback(Callback<JSONObject> callback) {
            this.callback = callback;
            return this;
        }

        public Builder setEndpoint(String endpoint) {
            this.endpoint = endpoint;
            return this;
        }

        public Builder setMethod(String method) {
            this.method = method;
            return this;
        }

        public Builder setKeys(String keys) {
            this.keys = keys;
            return this;
        }

        public Builder setQuery(String query) {
            this.query = query;
            return this;
        }

        public Builder setValues(String values) {
            this.values = values;
            return this;
        }

        public Builder setExtra(String extra) {
            this.extra = extra;
            return this;
        }
    }
}
