/*
 * Creates a track for the stored user with a POST to /user/{id}/new-track, sending name, album,
 * artist and the must_share flag, and returns the Track the server echoes back. The constructor
 * validates the stored id, normalises the three text fields, and, when the id string is empty or
 * "null", cancels the task and reports null right away. doInBackground may retry through
 * SessionManager, and onPostExecute hands the Track, or null on failure, to the callback.
 */
package com.braririx.android.api.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.braririx.android.callback.Callback;
import com.braririx.android.model.Track;
import com.braririx.android.analytics.ApiClient;
import com.braririx.android.analytics.SessionManager;
import com.braririx.android.data.prefs.PrefsStore;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackUploadTask extends AsyncTask<Void, Void, Track> {

    private final WeakReference<Context> contextRef;
    private final Callback<Track> callback;
    /**
     * Not final because it is assigned in several branches; -1 marks an id that could not be used.
     */
    private int userId;
    private final String name;
    private final String album;
    private final String artist;
    private final Boolean mustShare;

    public TrackUploadTask(Context context,
                           String name,
                           String album,
                           String artist,
                           boolean mustShare,
                           Callback<Track> callback) {
        contextRef = new WeakReference<>(context);

        String userIdString = PrefsStore.getInstance().getString(context, "user_id");

        // A non-numeric string still counts as valid here, so only the id becomes -1 and the task
        // is not cancelled.
        boolean isValid = !TextUtils.isEmpty(userIdString) && !userIdString.equals("null");

        if (isValid) {
            try {
                userId = Integer.parseInt(userIdString);
            } catch (Exception e) {
                userId = -1;
            }
        }

        if (!isValid) {
            userId = -1;
        }

        // Collapse doubled single quotes
        this.name = name == null ? "" : name.replace("''", "'");
        // Null inputs become empty strings, so all four values are always sent; for example,
        // "Rock''n''Roll" becomes "Rock'n'Roll".
        this.album = album == null ? "" : album.replace("''", "'");
        this.artist = artist == null ? "" : artist.replace("''", "'");
        this.mustShare = mustShare;
        this.callback = callback;

        if (!isValid) {
            // A cancelled AsyncTask routes completion to onCancelled instead of onPostExecute, so
            // the callback is not called a second time. The null is delivered on the thread that
            // builds the task.
            cancel(true);

            if (this.callback != null) {
                this.callback.onResult(null);
            }
        }
    }

    @Override
    protected Track doInBackground(Void... voids) {
        final String body = ApiClient.requestWithParams(contextRef.get(),
                "/user/" + userId + "/new-track",
                new String[] { "name", "album", "artist", "must_share" },
                new String[] { name, album, artist, String.valueOf(mustShare) },
                "post");

        // A true result resends the same request recursively and returns that call's Track.
        if (SessionManager.handleTokenError(contextRef.get(), body)) {
            return doInBackground();
        }

        if (body == null) {
            return null;
        }

        try {
            final JSONObject json = new JSONObject(body);

            final boolean success = json.getBoolean("success");
            if (success) {
                final JSONObject result = json.getJSONObject("result");

                final Track.Builder builder = new Track.Builder();
                // track_id, name, album, artist and artwork_url are required. preview_url and
                // youtube_url use optString and become "" when absent.
                builder.setTrackId(result.getString("track_id"));
                builder.setName(result.getString("name"));
                builder.setAlbum(result.getString("album"));
                builder.setArtist(result.getString("artist"));
                builder.setArtworkUrl(result.getString("artwork_url"));
                builder.setPreviewUrl(result.optString("preview_url"));
                builder.setYoutubeUrl(result.optString("youtube_url"));

                return builder.build();
            } else {
                // A reply with success false yields null, the same as a transport or parse
                // failure.
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Track track) {
        super.onPostExecute(track);

        // A null Track from any failure path is passed on unchanged.
        if (callback != null) {
            callback.onResult(track);
        }
    }
}
