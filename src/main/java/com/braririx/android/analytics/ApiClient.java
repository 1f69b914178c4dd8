/*
 * Sends API requests and returns the raw response body as a string, or null on any failure.
 * requestWithParams puts a fixed decoded base in front of the path. executeRequest merges two
 * stored preference values with the caller's key/value pairs into one JSONObject, then sends that
 * object as multipart form parts or as query parameters, depending on the method name. Each call
 * runs synchronously on the shared OkHttpClient, so callers must stay off the main thread.
 */
package com.braririx.android.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.braririx.android.data.prefs.PrefsStore;
import com.braririx.android.util.ObjectSink;

import app.strings.StringDecoder;

import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class ApiClient {
    /**
     * Built once in the static block and shared by every request, so all calls reuse one
     * connection pool and the same 30-second connect, write and read limits.
     */
    private static final OkHttpClient httpClient;

    static {
        StringDecoder.decode(-9473739100969L);
        StringDecoder.decode(-9581113283369L);
        StringDecoder.decode(-9692782433065L);
        StringDecoder.decode(-9847401255721L);
        StringDecoder.decode(-9864581124905L);
        StringDecoder.decode(-9886055961385L);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);

        httpClient = builder.build();
    }

    /**
     * The method argument, not this method's name, decides how the request is sent.
     */
    public static String get(Context ctx, String path, String method) {
        return requestWithParams(ctx, path, null, null, method);
    }

    public static String requestWithParams(Context ctx, String path, String[] keys, String[] vals, String method) {
        return executeRequest(ctx, StringDecoder.decode(-8339867734825L) + path, keys, vals, method);
    }

    public static String executeRequest(Context ctx, String url, String[] keys, String[] vals, String method) {
        ObjectSink.consume(StringDecoder.decode(-8494486557481L) + url);
        // Read again on every call, so a value changed in PrefsStore is used by the next request.
        String storedValue = PrefsStore.getInstance().getString(ctx, StringDecoder.decode(-8649105380137L));
        String secondStoredValue = PrefsStore.getInstance().getString(ctx, StringDecoder.decode(-8683465118505L));

        JSONObject requestData = new JSONObject();
        try {
            // Add stored values when present
            if (!TextUtils.isEmpty(storedValue)) requestData.put(StringDecoder.decode(-8709234922281L), storedValue);
            if (!TextUtils.isEmpty(secondStoredValue)) requestData.put(StringDecoder.decode(-8743594660649L), secondStoredValue);
            // Custom params added
            if (keys != null && vals != null) {
                // The loop runs to keys.length, so vals must be at least as long. A shorter vals
                // throws inside the try, and only the pairs added before it are kept. A null value
                // removes its key instead of storing it. A repeated key keeps its last value, and
                // a custom key that matches a stored value's name overwrites that value.
                for (int i = 0; i < keys.length; i++) {
                    String key = keys[i];
                    String value = vals[i];
                    ObjectSink.consume(key + StringDecoder.decode(-8769364464425L) + value);
                    requestData.put(key, value);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        String result;

        try {
            // Dispatch on the request method
            int hashCode = method.hashCode();
            if (hashCode == 3446944 && method.equals(StringDecoder.decode(-8790839300905L))) {
                Request.Builder builder = new Request.Builder();
                builder.addHeader(StringDecoder.decode(-8829494006569L), StringDecoder.decode(-8846673875753L));
                builder.url(url);

                MultipartBody.Builder form = new MultipartBody.Builder();
                form.setType(MultipartBody.FORM);

                // String.valueOf turns every value into text, so each field goes out as a plain
                // text form part.
                Iterator<String> params = requestData.keys();
                while (params.hasNext()) {
                    String key = params.next();
                    String value = String.valueOf(requestData.get(key));
                    form.addFormDataPart(key, value);
                }
                builder.post(form.build());
                // execute() blocks until the response arrives or a timeout fires. The status code
                // is not checked, so an error response's body is returned just like a success.
                ResponseBody response = httpClient.newCall(builder.build()).execute().body();
                result = response != null ? response.string() : null;
            } else if (hashCode == 102230 && method.equals(StringDecoder.decode(-8812314137385L))) {
                // The URL is rebuilt from fixed decoded parts instead of being parsed from url, so
                // only the pieces split out of url below carry over from the caller.
                HttpUrl.Builder urlBuilder = new HttpUrl.Builder();
                urlBuilder.scheme(StringDecoder.decode(-8932573221673L));
                urlBuilder.host(StringDecoder.decode(-8958343025449L));
                urlBuilder.addPathSegments(StringDecoder.decode(-9018472567593L));
                urlBuilder.addPathSegments(StringDecoder.decode(-9035652436777L));

                // addPathSegment percent-encodes each piece, so its characters are sent literally
                // and are not read as more path structure.
                String[] subpaths = url.replace(StringDecoder.decode(-9061422240553L), StringDecoder.decode(-9220336030505L)).split(StringDecoder.decode(-9224630997801L));
                for (String path : subpaths) {
                    urlBuilder.addPathSegment(path);
                }

                Iterator<String> urlParams = requestData.keys();
                while (urlParams.hasNext()) {
                    String key = urlParams.next();
                    urlBuilder.addQueryParameter(key, String.valueOf(requestData.get(key)));// Set params
                }

                Request.Builder builder = new Request.Builder();
                builder.addHeader(StringDecoder.decode(-9233220932393L), StringDecoder.decode(-9250400801577L));
                builder.url(urlBuilder.build());
                ResponseBody response = httpClient.newCall(builder.build()).execute().body();
                result = response != null ? response.string() : null;
            } else {
                // Any other method name returns null without a network call.
                result = null;
            }
        } catch (Exception ex) {
            // Network errors, parse errors and a null method all end as null, the same value a
            // missing body gives.
            result = null;
            ex.printStackTrace();
        }

        ObjectSink.consume(StringDecoder.decode(-9336300147497L) + url);
        ObjectSink.consume(StringDecoder.decode(-9405019624233L) + result);
        return result;
    }
}
