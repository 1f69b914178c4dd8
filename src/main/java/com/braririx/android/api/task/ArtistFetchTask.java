/*
 * Loads an artist page for the stored viewer and hands the built Artist to the callback. The
 * constructor reads the viewer id from PrefsStore. doInBackground sends a GET to /artist/{id} with
 * that id as viewer_user_id, lets SessionManager ask for a retry, then reads the artist object and
 * the albums and tracks arrays from result. onPostExecute passes the outcome on if a callback was
 * given.
 */
package com.braririx.android.api.task;

import android.content.Context;
import android.os.AsyncTask;

import com.braririx.android.callback.Callback;
import com.braririx.android.model.Album;
import com.braririx.android.model.Artist;
import com.braririx.android.model.Track;
import com.braririx.android.analytics.ApiClient;
import com.braririx.android.analytics.SessionManager;
import com.braririx.android.data.prefs.PrefsStore;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads an artist page (profile fields, albums and tracks) and packs it into an Artist. Delivers
 * null on no body, on success=false, or on any missing or mistyped field.
 */
public class ArtistFetchTask extends AsyncTask<Void, Void, Artist> {

    /**
     * Held weakly so a pending task does not keep the context reachable; get() may return null
     * once the context is collected.
     */
    private final WeakReference<Context> contextRef;
    private final Callback<Artist> callback;
    private final int userId;
    private final String artistId;

    public ArtistFetchTask(Context context,
                           String artistId,
                           Callback<Artist> callback) {
        contextRef = new WeakReference<>(context);
        // The stored "user_id" must parse as an int; Integer.parseInt throws NumberFormatException
        // on a missing or non-numeric value, so construction fails before any request is made.
        final String userIdString = PrefsStore.getInstance().getString(context, "user_id");
        userId = Integer.parseInt(userIdString);
        this.artistId = artistId;
        this.callback = callback;
    }

    @Override
    protected Artist doInBackground(Void... voids) {
        final String body = ApiClient.requestWithParams(contextRef.get(),
                "/artist/" + artistId,
                new String[]{ "viewer_user_id" },
                new String[]{ String.valueOf(userId) },
                "get");

        // When handleTokenError returns true, the whole request is sent again by calling
        // doInBackground recursively, and that call's result is returned unchanged. This check
        // runs before the null test, so it also sees a null body.
        if (SessionManager.handleTokenError(contextRef.get(), body)) {
            return doInBackground();
        }

        if (body == null) {
            return null;
        }

        try {
            final JSONObject json = new JSONObject(body);

            // A missing or non-boolean success key throws JSONException and ends in null, the same
            // as an explicit false.
            if (!json.getBoolean("success")) {
                return null;
            }

            final JSONObject result = json.getJSONObject("result");

            final JSONObject artist = result.getJSONObject("artist");
            final String id = artist.getString("artist_id");
            final String name = artist.getString("name");
            final String img = artist.getString("img");
            final String genres = artist.getString("genres");
            final int followersCount = artist.getInt("followers_count");
            final boolean viewerIsFollowingArtist = artist.getBoolean("viewer_is_following_artist");

            final ArrayList<Album> albums = new ArrayList<>();
            final JSONArray jsonAlbums = result.getJSONArray("albums");
            // Each album needs album_id, name and img. One bad entry throws, and the whole artist
            // is lost, not just that album.
            for (int i = 0; i < jsonAlbums.length(); i++) {
                final JSONObject jsonAlbum = jsonAlbums.getJSONObject(i);

                final String albumId = jsonAlbum.getString("album_id");
                final String albumName = jsonAlbum.getString("name");
                final String albumImg = jsonAlbum.getString("img");

                albums.add(new Album(albumId, albumName, albumImg));
            }

            final ArrayList<Track> tracks = new ArrayList<>();
            final JSONArray jsonTracks = result.getJSONArray("tracks");
            for (int i = 0; i < jsonTracks.length(); i++) {
                final JSONObject jsonTrack = jsonTracks.getJSONObject(i);

                final String trackId = jsonTrack.getString("track_id");
                final String trackName = jsonTrack.getString("name");
                final String previewUrl = jsonTrack.getString("preview_url");
                final String artworkUrl = jsonTrack.getString("img");

                final Track.Builder builder = new Track.Builder();
                builder.setTrackId(trackId);
                builder.setName(trackName);
                // Every track gets the page's artist name rather than a per-track artist. No
                // album, likes or post id is set here.
                builder.setArtist(name);
                builder.setArtworkUrl(artworkUrl);
                builder.setPreviewUrl(previewUrl);

                tracks.add(builder.build());
            }

            return new Artist(id, name, img, genres, followersCount, viewerIsFollowingArtist, albums, tracks);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Artist track) {
        super.onPostExecute(track);

        // With no callback, the result is simply dropped.
        if (callback != null) {
            callback.onResult(track);
        }
    }
}
