/*
 * Provides a lazily created singleton wrapper around one EncryptedPrefs object, through which
 * every string read, write and removal in this store goes. The prefs object is built on first use
 * from the first context passed in and two decoded arguments. It is then reused for all later
 * calls, whatever context they pass.
 */
package com.braririx.android.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import app.strings.StringDecoder;
import secure.storage.EncryptedPrefs;

public class PrefsStore {
    private static PrefsStore instance;
    private SharedPreferences prefs;

    static {
        StringDecoder.decode(-7034197676841L);
        StringDecoder.decode(-7059967480617L);
        StringDecoder.decode(-7094327218985L);
        StringDecoder.decode(-7120097022761L);
        StringDecoder.decode(-7158751728425L);
        StringDecoder.decode(-7180226564905L);
        StringDecoder.decode(-7214586303273L);
        StringDecoder.decode(-7253241008937L);
        StringDecoder.decode(-7373500093225L);
        StringDecoder.decode(-7463694406441L);
        StringDecoder.decode(-7541003817769L);
        StringDecoder.decode(-7712802509609L);
        StringDecoder.decode(-7897486103337L);
        StringDecoder.decode(-7940435776297L);
        StringDecoder.decode(-8009155253033L);
        StringDecoder.decode(-8095054598953L);
        StringDecoder.decode(-8129414337321L);
        StringDecoder.decode(-8271148258089L);
    }

    private PrefsStore() {
    }

    /**
     * Returns the single shared instance, creating it on the first call.
     */
    public static PrefsStore getInstance() {
        if (instance == null) {
            instance = new PrefsStore();
        }
        return instance;
    }

    /**
     * Built once and cached, so only the first caller's context is used to create it; contexts
     * passed later are ignored here.
     */
    private SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            prefs = new EncryptedPrefs(context,
                    StringDecoder.decode(-5999110558505L),
                    StringDecoder.decode(-6140844479273L));
        }
        return prefs;
    }

    public String getString(Context context, String key) {
        // Returns null for a missing key, and callers such as the notification id lists treat that
        // null as "nothing stored".
        return getPrefs(context).getString(key, null);
    }

    /**
     * Removes a fixed set of eleven keys; removing a key that is absent leaves the store
     * unchanged.
     */
    public void clearNotificationKeys(Context context) {
        removeKey(context, StringDecoder.decode(-6209563956009L));
        removeKey(context, StringDecoder.decode(-6243923694377L));
        removeKey(context, StringDecoder.decode(-6282578400041L));
        removeKey(context, StringDecoder.decode(-6304053236521L));
        removeKey(context, StringDecoder.decode(-6338412974889L));
        removeKey(context, StringDecoder.decode(-6364182778665L));
        removeKey(context, StringDecoder.decode(-6402837484329L));
        removeKey(context, StringDecoder.decode(-6523096568617L));
        removeKey(context, StringDecoder.decode(-6694895260457L));
        removeKey(context, StringDecoder.decode(-6879578854185L));
        removeKey(context, StringDecoder.decode(-6948298330921L));
    }

    public void removeKey(Context context, String key) {
        getPrefs(context)
                .edit()
                .remove(key)
                .apply();
    }

    /**
     * Overwrites any value already stored under the key.
     */
    public void putString(Context context, String key, String value) {
        getPrefs(context)
                .edit()
                .putString(key, value)
                .apply();
    }
}
