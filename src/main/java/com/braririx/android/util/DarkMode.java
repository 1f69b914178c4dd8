/*
 * Decides dark mode from the stored dark_mode preference, falling back to the system night mode
 * when none is set.
 */
package com.braririx.android.util;

import android.content.Context;
import android.content.res.Configuration;

import com.braririx.android.data.prefs.PrefsStore;

public class DarkMode {


    public static boolean isDarkMode(Context context) {
        String darkModePref = PrefsStore.getInstance()
                .getString(context, "dark_mode");

        // A stored "null" string counts as unset; any other value is true only if it reads "true",
        // ignoring case.
        if (darkModePref == null || darkModePref.equals("null")) {
            return (context.getResources().getConfiguration().uiMode &
                    Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        } else {
            return Boolean.parseBoolean(darkModePref);
        }
    }
}
