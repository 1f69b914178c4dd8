/*
 * Stand-in for com.google.firebase.iid.FirebaseInstanceId: the real one registers the app with
 * Google's servers for a push token, which can't be had here. This one makes the token once on the
 * device (a random UUID) and keeps it in the app's private preferences until deleteInstanceId().
 * It touches no network. Like the real one, getInstance() takes no Context: it uses the running
 * application.
 */
package com.google.firebase.iid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {

    private static final String PREFS_NAME = "com.google.firebase.iid";
    private static final String KEY_TOKEN = "token";

    private static FirebaseInstanceId instance;

    private final SharedPreferences prefs;

    private FirebaseInstanceId(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId(currentApplication());
        }
        return instance;
    }

    // The application of this process, which the framework keeps but does not publish.
    @SuppressLint("PrivateApi")
    private static Context currentApplication() {
        try {
            Object application = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (application != null) {
                return (Context) application;
            }
        } catch (ReflectiveOperationException ignore) {
        }
        throw new IllegalStateException("FirebaseInstanceId needs a running application");
    }

    public Task<InstanceIdResult> getInstanceId() {
        String token = getToken();
        return Tasks.forResult(() -> token);
    }

    public synchronized String getToken() {
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_TOKEN, token).apply();
        }
        return token;
    }

    public synchronized void deleteInstanceId() throws IOException {
        if (!prefs.edit().remove(KEY_TOKEN).commit()) {
            throw new IOException("Could not delete the instance id");
        }
    }
}
