/*
 * Picks the drawable for the user's favourite streaming service as stored in PrefsStore.
 */
package com.braririx.android.util;

import android.content.Context;

import com.braririx.android.R;
import com.braririx.android.data.prefs.PrefsStore;

public class StreamingIcons {
    public static int getStreamingServiceIcon(Context context) {
        if (context == null) {
            return R.drawable.streaming_service_spotify;
        }

        String streamingService = PrefsStore.getInstance()
                .getString(context, "favourite_streaming_service");

        if (streamingService == null) {
            return R.drawable.streaming_service_spotify;
        }

        // Every value yields the Spotify icon, just as a null context or a missing preference does
        // above.
        switch (streamingService) {
            case "spotify":
            default:
                return R.drawable.streaming_service_spotify;
        }
    }
}
