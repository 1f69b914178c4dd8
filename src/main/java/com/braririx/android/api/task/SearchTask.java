/*
 * Searches artists, users and tracks in one request for the signed-in user and delivers the three
 * lists, wrapped in SearchResults, to the callback. doInBackground asks the server for all three
 * types, retries through SessionManager on a token error, then fills each list section by section.
 * Because the lists are filled in place and the result is built from them at the end, a failure
 * partway keeps the sections already parsed. The SearchResults passed on is never null.
 */
package com.braririx.android.api.task;

import android.content.Context;
import android.os.AsyncTask;

import com.braririx.android.analytics.ApiClient;
import com.braririx.android.analytics.SessionManager;
import com.braririx.android.callback.Callback;
import com.braririx.android.data.prefs.PrefsStore;
import com.braririx.android.model.Artist;
import com.braririx.android.model.Track;
import com.braririx.android.model.User;
import com.braririx.android.util.SearchResults;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchTask extends AsyncTask<Void, Void, SearchResults<ArrayList<Artist>, ArrayList<User>, ArrayList<Track>>> {
    private final WeakReference<Context> contextRef;
    private final int userId;
    private final String query;
    private final Callback<SearchResults<ArrayList<Artist>, ArrayList<User>, ArrayList<Track>>> callback;

    public SearchTask(Context context, String query, Callback<SearchResults<ArrayList<Artist>, ArrayList<User>, ArrayList<Track>>> callback) {
        this.contextRef = new WeakReference<>(context);
        this.userId = Integer.parseInt(PrefsStore.getInstance().getString(context, "user_id"));
        // Every "@" is removed, so "@anna" is sent as "anna"; a null query throws
        // NullPointerException in the constructor.
        this.query = query.replace("@", "");
        this.callback = callback;
    }

    @Override
    protected SearchResults<ArrayList<Artist>, ArrayList<User>, ArrayList<Track>> doInBackground(Void... voids) {
        ArrayList<Artist>  artists = new ArrayList<>();
        ArrayList<User>   users = new ArrayList<>();
        ArrayList<Track> tracks = new ArrayList<>();

        String response = ApiClient.requestWithParams(this.contextRef.get(),
                "/user/" + this.userId + "/search",
                new String[] { "query", "type" }, new String[] {
                        this.query, "artist,by_user,by_track_name"
                }, "get");
        // Retry the request when the response reported a token error
        if (SessionManager.handleTokenError(this.contextRef.get(), response)) {
            // Recursing sends the same query again and returns that call's results instead of this
            // one's.
            return doInBackground();
        }
        if (response == null) {
            // A null response and an unsuccessful reply both give three empty lists rather than
            // null.
            return new SearchResults<>(artists, users, tracks);
        }

        try {
            JSONObject jsonObj = new JSONObject(response);
            boolean success = jsonObj.getBoolean("success");

            if (!success) {
                return new SearchResults<>(artists, users, tracks);
            }

            JSONObject result = jsonObj.getJSONObject("result");

            // result and its artist object are required; without them nothing is parsed and three
            // empty lists are returned.
            JSONObject jsonArtists = result.getJSONObject("artist");
            JSONArray  artistList = null;
            // The artists array may be null or absent and is then skipped, but the artist object
            // that holds it is required.
            if (!jsonArtists.isNull("artists")) {
                artistList = jsonArtists.getJSONArray("artists");
            }
            if (artistList != null) {
                for (int i = 0; i < artistList.length(); i++) {
                    JSONObject jsonArtist = artistList.getJSONObject(i);
                    String     artistId   = jsonArtist.getString("artist_id");
                    String     name       = jsonArtist.getString("name");
                    String     image      = jsonArtist.getString("img");
                    String     genres     = jsonArtist.getString("genres");

                    Artist artist = new Artist(artistId, name, image, genres);
                    artists.add(artist);
                }
            }

            JSONObject jsonUsers = result.getJSONObject("by_user");
            // Users and tracks, by contrast, must be present as arrays; a missing one throws,
            // keeping the artists parsed so far.
            JSONArray  userList = jsonUsers.getJSONArray("users");
            for (int i = 0; i < userList.length(); i++) {
                JSONObject jsonUser = userList.getJSONObject(i);
                // This local userId shadows the field and holds the found user's id.
                int        userId   = jsonUser.getInt("user_id");
                String     username = jsonUser.getString("username");
                String     name     = jsonUser.getString("name");
                String     surname  = jsonUser.getString("surname");

                User user = new User(userId, username, name, surname);
                users.add(user);
            }

            JSONObject jsonTracks = result.getJSONObject("by_track_name");
            JSONArray  trackList = jsonTracks.getJSONArray("tracks");
            for (int i = 0; i < trackList.length(); i++) {
                JSONObject jsonTrack = trackList.getJSONObject(i);
                String     trackId    = jsonTrack.getString("track_id");
                String     name       = jsonTrack.getString("name");
                String     artist     = jsonTrack.getString("artist");
                String     album      = jsonTrack.getString("album");
                String     artworkUrl = jsonTrack.getString("artwork_url");
                // Only preview_url is optional; optString turns a missing one into an empty
                // string.
                String     previewUrl = jsonTrack.optString("preview_url");

                Track.Builder builder = new Track.Builder();
                builder.setTrackId(trackId);
                builder.setName(name);
                builder.setArtist(artist);
                builder.setAlbum(album);
                builder.setArtworkUrl(artworkUrl);
                builder.setPreviewUrl(previewUrl);

                tracks.add(builder.build());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return new SearchResults<>(artists, users, tracks);
    }

    @Override
    protected void onPostExecute(SearchResults<ArrayList<Artist>, ArrayList<User>, ArrayList<Track>> result) {
        super.onPostExecute(result);
        if (this.callback != null) {
            callback.onResult(result);
        }
    }

}
