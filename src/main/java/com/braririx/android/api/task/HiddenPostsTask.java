/*
 * Loads one page of the stored user's hidden posts as a TrackList for the optional callback. The
 * constructor takes the user id from PrefsStore. doInBackground requests "/user/{id}/hidden-posts"
 * with the page number and turns each entry of "result" into a Track through Track.Builder. The
 * returned list is never null: it is empty on no response or a false "success", and it is partly
 * filled when a JSON error stops parsing.
 */
package com.braririx.android.api.task;

import android.content.Context;
import android.os.AsyncTask;

import com.braririx.android.analytics.ApiClient;
import com.braririx.android.analytics.SessionManager;
import com.braririx.android.callback.Callback;
import com.braririx.android.data.prefs.PrefsStore;
import com.braririx.android.model.Track;
import com.braririx.android.model.TrackList;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HiddenPostsTask extends AsyncTask<Void, Void, TrackList> {

    private final WeakReference<Context> contextRef;
    private final int userId;
    private final int page;
    private final Callback<TrackList> callback;

    public HiddenPostsTask(Context context, int page, Callback<TrackList> callback) {

        this.contextRef = new WeakReference<>(context);
        // Integer.parseInt throws NumberFormatException in the constructor when the stored
        // "user_id" is not a decimal integer, so no task is created.
        this.userId = Integer.parseInt(PrefsStore.getInstance().getString(context, "user_id"));
        this.page = page;
        this.callback = callback;

    }

    @Override
    protected TrackList doInBackground(Void... voids) {

        TrackList trackList = new TrackList();


        String result = ApiClient.requestWithParams(contextRef.get(),
                "/user/" + this.userId + "/hidden-posts",
                new String[]{"page"},
                new String[]{String.valueOf(this.page)}, "get");

        // A response accepted by SessionManager.handleTokenError causes the same page to be
        // requested again recursively, and that call's list is returned instead.
        if (SessionManager.handleTokenError(contextRef.get(), result)) {
            return doInBackground();
        }

        if (result == null) {
            return trackList;
        }

        try {
            JSONObject jsonObject = new JSONObject(result);

            if (!jsonObject.getBoolean("success")) {
                return trackList;
            }

            // The page count is stored before the tracks, so it stays set even when a later entry
            // fails to parse.
            trackList.setPages(jsonObject.getInt("pages"));

            JSONArray jsonTracks = jsonObject.getJSONArray("result");

            for (int i = 0; i < jsonTracks.length(); i++) {

                JSONObject jsonTrack = jsonTracks.getJSONObject(i);

                String trackId = jsonTrack.getString("track_id");
                String name = jsonTrack.getString("name");
                String artist = jsonTrack.getString("artist");
                String album = jsonTrack.getString("album");
                // Each entry must have all five keys, because getString throws on a missing one.
                // That ends the loop and keeps only the tracks before it. For example, entries 0
                // and 1 complete and entry 2 without "album" give a list of two tracks.
                String artworkUrl = jsonTrack.getString("artwork_url");

                // Only id, name, artist, album and artwork URL are set. Other Track fields are
                // left as the builder defaults.
                Track.Builder builder = new Track.Builder();
                builder.setTrackId(trackId);
                builder.setName(name);
                builder.setArtist(artist);
                builder.setAlbum(album);
                builder.setArtworkUrl(artworkUrl);

                trackList.add(builder.build());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return trackList;
    }

    @Override
    protected void onPostExecute(TrackList outcome) {
        super.onPostExecute(outcome);

        if (this.callback != null) {
            this.callback.onResult(outcome);
        }
    }
}
