/*
 * Loads one page of a user's profile on behalf of the stored user and hands it to the optional
 * callback as a Profile. The constructor takes the viewer's id from PrefsStore and keeps the
 * profile owner's id apart. doInBackground posts both ids with the page number to "/user/{owner}"
 * and fills a Profile.ProfileBuilder from the answer. Name, surname, page count and the
 * chronological tracks are read on every page. Counters, viewer flags, genres, followed artists
 * and most-listened tracks are read only on page 1.
 */
package com.braririx.android.api.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.braririx.android.analytics.ApiClient;
import com.braririx.android.analytics.SessionManager;
import com.braririx.android.callback.Callback;
import com.braririx.android.data.prefs.PrefsStore;
import com.braririx.android.model.Genre;
import com.braririx.android.model.Profile;
import com.braririx.android.model.Artist;
import com.braririx.android.model.Track;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads one page of a user's profile as seen by the stored user. Returns an empty Profile when
 * there is no response, "success" is false or the answer cannot be read.
 */
public class UserProfileTask extends AsyncTask<Void, Void, Profile> {

    private final WeakReference<Context> contextRef;
    private final int userId;
    private final int targetUserId;
    private final int page;
    private final Callback<Profile> callback;

    public UserProfileTask(Context context, int userId, int page, Callback<Profile> callback) {

        this.contextRef = new WeakReference<>(context);
        // The constructor parameter named userId becomes targetUserId, the profile owner. The
        // field userId is the viewer read from PrefsStore, and parseInt throws
        // NumberFormatException if that stored value is not a decimal integer.
        this.userId = Integer.parseInt(PrefsStore.getInstance().getString(context, "user_id"));
        this.targetUserId = userId;
        this.page = page;
        this.callback = callback;
    }

    @Override
    protected Profile doInBackground(Void... voids) {

        Profile.ProfileBuilder profileBuilder = new Profile.ProfileBuilder();

        String result = ApiClient.requestWithParams(contextRef.get(),
                "/user/" + targetUserId,
                new String[]{"viewer_user_id", "page"},
                new String[]{String.valueOf(userId), String.valueOf(page)}, "post");


        // When SessionManager.handleTokenError accepts the response, the same page is requested
        // again through a recursive call, and that Profile is returned.
        if (SessionManager.handleTokenError(contextRef.get(), result)) {
            return doInBackground();
        }

        if (result == null) {
            return profileBuilder.build();
        }

        try {
            JSONObject jsonObject = new JSONObject(result);

            if (!jsonObject.getBoolean("success")) {
                return profileBuilder.build();
            }

            // Profile details are only read for the first page
            boolean readDetails = page == 1;

            // From here on, jsonObject is the "result" object. Its "user" member holds the profile
            // fields, while "pages" and the track and artist arrays sit beside it.
            jsonObject = jsonObject.getJSONObject("result");

            JSONObject userObject = jsonObject.getJSONObject("user");

            String name = userObject.getString("name");
            String surname = userObject.getString("surname");

            int pages = jsonObject.getInt("pages");

            profileBuilder.withName(name);
            profileBuilder.withSurname(surname);
            // These three are set on every page, so a Profile for page 2 or later still carries
            // the owner's name and the page count.
            profileBuilder.withPages(pages);

            // On page 1 each of these keys must be present. If one is absent, its getter throws a
            // JSONException, and nothing from this answer is kept.
            if (readDetails) {

                String username = userObject.getString("username");
                String firebaseToken = userObject.getString("firebase_token");

                int followers = userObject.getInt("followers_count");
                int following = userObject.getInt("following_count");
                int likes = userObject.getInt("num_of_likes");
                int plays = userObject.getInt("plays");

                int artistsFollowed = userObject.getInt("artists_follow_count");

                boolean isFollowedByViewer = userObject.getBoolean("is_followed_by_viewer");
                boolean isBlockedByViewer = userObject.getBoolean("is_user_blocked_by_viewer");

                JSONObject jsonGenres = userObject.getJSONObject("genres");

                // Genre names are the keys of the "genres" object and the weights are its number
                // values. For example, {"rock":0.75,"jazz":0.25} gives two Genre entries, and a
                // key with an empty name is left out.
                Iterator<String> iterator = jsonGenres.keys();
                ArrayList<Genre> genres = new ArrayList<>();

                while (iterator.hasNext()) {

                    String key = iterator.next();

                    if (!TextUtils.isEmpty(key)) {
                        double weight = jsonGenres.getDouble(key);
                        genres.add(new Genre(key, weight));
                    }
                }

                profileBuilder.withUsername(username);
                profileBuilder.withFirebaseToken(firebaseToken);

                profileBuilder.withFollowersCount(followers);
                profileBuilder.withFollowingCount(following);
                profileBuilder.withLikes(likes);
                profileBuilder.withPlaysCount(plays);
                profileBuilder.withArtistsCount(artistsFollowed);
                // Both flags are from the viewer's side: whether the viewer follows this user, and
                // whether the viewer has blocked them.
                profileBuilder.withFollowing(isFollowedByViewer);
                profileBuilder.withBlocked(isBlockedByViewer);
                profileBuilder.withGenres(genres);
            }

            if (readDetails) {

                ArrayList<Artist> followedArtists = new ArrayList<>();

                // When the key is absent, withArtists is not called at all. It is not set to an
                // empty list.
                if (jsonObject.has("followed_artists")) {

                    JSONArray followedArtistsArray = jsonObject.getJSONArray("followed_artists");

                    for (int i = 0; i < followedArtistsArray.length(); i++) {
                        JSONObject item = followedArtistsArray.getJSONObject(i);

                        String artistId = item.getString("artist_id");
                        String artistName = item.getString("name");
                        String artworkLink = item.getString("img");
                        // An artist's genres arrive as one string here, not as the weighted object
                        // used for the profile owner.
                        String genres = item.getString("genres");

                        followedArtists.add(new Artist(artistId, artistName, artworkLink, genres));
                    }

                    profileBuilder.withArtists(followedArtists);
                }

                ArrayList<Track> mostListenedTracks = new ArrayList<>();

                // tracks_most_listened_order is stored as the most listened tracks, and only when present.
                if (jsonObject.has("tracks_most_listened_order")) {

                    JSONArray jsonMostListenedTracks = jsonObject.getJSONArray("tracks_most_listened_order");

                    for (int i = 0; i < jsonMostListenedTracks.length(); i++) {
                        JSONObject trackJson = jsonMostListenedTracks.getJSONObject(i);
                        Track track = Track.fromJson(trackJson);

                        mostListenedTracks.add(track);
                    }

                    profileBuilder.withMostListenedTracks(mostListenedTracks);
                }
            }

            ArrayList<Track> songs = new ArrayList<>();

            // Unlike the two lists above, this array is read on every page. When the key is
            // absent, withTracks is not called.
            if (jsonObject.has("tracks_chronological_order")) {

                JSONArray songsArray = jsonObject.getJSONArray("tracks_chronological_order");

                for (int i = 0; i < songsArray.length(); i++) {

                    JSONObject trackJson = songsArray.getJSONObject(i);

                    Track track = Track.fromJson(trackJson);
                    songs.add(track);
                }

                profileBuilder.withTracks(songs);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // A partly read profile is dropped, so an unreadable answer reads as no answer.
            profileBuilder = new Profile.ProfileBuilder();
        }

        // Reached after full parsing or after the catch has reset the builder. For example, a page
        // 2 answer with name, surname, "pages" of 3 and two chronological tracks gives a Profile
        // with just those, and the page-1 fields are left at the builder's defaults.
        return profileBuilder.build();
    }

    @Override
    protected void onPostExecute(Profile outcome) {
        super.onPostExecute(outcome);

        if (this.callback != null) {
            this.callback.onResult(outcome);
        }
    }
}
