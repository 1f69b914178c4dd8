package com.braririx.android.testing;

import android.content.Context;

import com.braririx.android.analytics.ApiClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers in the server's place. The service's address is among the strings the code hides, so
 * no request leaves ApiClient; this shadow of ApiClient.executeRequest, the one method every
 * request goes through, returns the body a test set for the request's path (null when none, like
 * an unreachable server) and keeps what was asked.
 */
@Implements(ApiClient.class)
public class FakeServer {

    /** One request as the app made it. */
    public static class Request {
        public final String url;
        public final String method;
        public final Map<String, String> params = new LinkedHashMap<>();

        Request(String url, String method) {
            this.url = url;
            this.method = method;
        }
    }

    private static final Map<String, String> replies = new HashMap<>();
    private static final List<Request> requests = new ArrayList<>();

    /** The body to answer each later request whose url ends with the given path. */
    public static synchronized void reply(String path, String body) {
        replies.put(path, body);
    }

    public static synchronized List<Request> requests() {
        return new ArrayList<>(requests);
    }

    /** The last request whose url ends with the path, or null. */
    public static synchronized Request last(String path) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).url.endsWith(path)) {
                return requests.get(i);
            }
        }
        return null;
    }

    @Resetter
    public static synchronized void reset() {
        replies.clear();
        requests.clear();
    }

    @Implementation
    protected static synchronized String executeRequest(Context ctx, String url, String[] keys, String[] vals, String method) {
        Request request = new Request(url, method);
        if (keys != null && vals != null) {
            for (int i = 0; i < keys.length; i++) {
                request.params.put(keys[i], vals[i]);
            }
        }
        requests.add(request);
        String match = null;
        for (String path : replies.keySet()) {
            if (url.endsWith(path) && (match == null || path.length() > match.length())) {
                match = path;
            }
        }
        return match == null ? null : replies.get(match);
    }
}
