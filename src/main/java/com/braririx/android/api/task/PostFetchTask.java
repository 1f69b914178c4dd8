/*
 * Loads a single post from "/post/{id}" and turns it into a UserSongPair of the creator and the
 * shared track, which goes to the callback on the main thread. doInBackground repeats the request
 * after a token error and returns null when the reply is missing or reports failure. Otherwise it
 * reads result.creator into a User and result.track through Track.Builder.
 */
package com.braririx.android.api.task;

import android.content.Context;
import android.os.AsyncTask;

import com.braririx.android.callback.Callback;
import com.braririx.android.model.Track;
import com.braririx.android.model.User;
import com.braririx.android.model.UserSongPair;
import com.braririx.android.analytics.ApiClient;
import com.braririx.android.analytics.SessionManager;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class PostFetchTask extends AsyncTask<Void, Void, UserSongPair> {

    private final int postId;
    private final Callback<UserSongPair> callback;
    private final WeakReference<Context> contextRef;

    public PostFetchTask(Context context, int postId, Callback<UserSongPair> callback) {
        contextRef = new WeakReference<>(context);
        this.postId = postId;
        this.callback = callback;
    }

    @Override
    protected UserSongPair doInBackground(Void... voids) {
        // The post id lives only in the path, e.g. post 8 gives "/post/8", and no query parameters
        // are sent.
        String response = ApiClient.get(contextRef.get(), "/post/" + postId, "get");
        if (SessionManager.handleTokenError(contextRef.get(), response)) return doInBackground();
        if (response == null) return null;

        User user = null;
        Track song = null;
        try {
            JSONObject json = new JSONObject(response);
            // A failed reply yields null for the callback, unlike a parse error below, which still
            // yields a pair.
            if (!json.getBoolean("success")) return null;
            JSONObject result = json.getJSONObject("result");
            JSONObject creator = result.getJSONObject("creator");
            user = new User(creator.getInt("user_id"), creator.getString("username"), creator.getString("name"), creator.getString("surname"));
            JSONObject track = result.getJSONObject("track");
            String songId = track.getString("track_id");
            String name = track.getString("name");
            String album = track.getString("album");
            String artist = track.getString("artist");
            String listenTime = track.getString("listen_time");
            String artworkUrl = track.getString("artwork_url");
            String previewUrl = track.getString("preview_url");
            String youtubeUrl = track.getString("youtube_url");
            int likes = track.getInt("likes_count");
            boolean likedByViewer = track.getBoolean("liked_by_viewer");
            int comments = track.getInt("comments_count");
            int numUsersListened = track.getInt("num_of_users_who_listened_preview");
            Track.Builder builder = new Track.Builder();
            builder.setTrackId(songId);
            // The post id comes from the task, not the JSON, so the Track carries the id that was
            // requested.
            builder.setPostId(postId);
            builder.setName(name);
            builder.setAlbum(album);
            builder.setArtist(artist);
            // The text "null" is mapped to "0" before parsing, so "null" gives 0L and "1500" gives
            // 1500L.
            builder.setListenTime(Long.valueOf(listenTime.equals("null") ? "0" : listenTime));
            builder.setArtworkUrl(artworkUrl);
            builder.setPreviewUrl(previewUrl);
            builder.setYoutubeUrl(youtubeUrl);
            builder.setLikes(likes);
            builder.setLikedByViewer(likedByViewer);
            builder.setComments(comments);
            builder.setNumUsersListened(numUsersListened);
            song = builder.build();
        } catch (JSONException e) {
            // If parsing fails after the creator is read, the user is set while the song stays
            // null. If it fails earlier, both stay null.
            e.printStackTrace();
        }
        // The pair is built even after a parse error, so callers may see null fields inside a
        // non-null pair.
        return new UserSongPair(user, song);
    }

    @Override
    protected void onPostExecute(UserSongPair userSongPair) {
        super.onPostExecute(userSongPair);
        if (callback != null) {
            callback.onResult(userSongPair);
        }
    }
}
