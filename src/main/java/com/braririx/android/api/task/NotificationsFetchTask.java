/*
 * Builds a NotificationList from a GET to /user/{id}/notifications with a page number. Each item
 * becomes a Notification carrying its type, post id, the acting User, an optional Track and the
 * action time. The list is created first and returned from every path, and a SessionManager retry
 * recurses into a fresh attempt. onPostExecute hands the list to the callback.
 */
package com.braririx.android.api.task;

import android.content.Context;
import android.os.AsyncTask;

import com.braririx.android.callback.Callback;
import com.braririx.android.model.NotificationList;
import com.braririx.android.model.Track;
import com.braririx.android.model.User;
import com.braririx.android.analytics.ApiClient;
import com.braririx.android.analytics.SessionManager;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches one page of notifications for the userId passed in, not the stored one. Never returns
 * null: the list is empty on failure, or partly filled if parsing stops midway.
 */
public class NotificationsFetchTask extends AsyncTask<Void, Void, NotificationList> {

    private final WeakReference<Context> contextRef;
    private final Callback<NotificationList> callback;
    private final int userId;
    private final int page;

    public NotificationsFetchTask(Context context,
                                  int userId,
                                  int page,
                                  Callback<NotificationList> callback) {
        contextRef = new WeakReference<>(context);
        this.userId = userId;
        this.page = page;
        this.callback = callback;
    }

    @Override
    protected NotificationList doInBackground(Void... voids) {
        final NotificationList notifications = new NotificationList();

        final String body = ApiClient.requestWithParams(contextRef.get(),
                "/user/" + userId + "/notifications",
                new String[]{ "page" },
                new String[]{ String.valueOf(page) },
                "get");

        // When the token check asks for a retry, the recursive call builds and returns its own
        // list.
        if (SessionManager.handleTokenError(contextRef.get(), body)) {
            return doInBackground();
        }

        if (body == null) {
            return notifications;
        }

        try {
            final JSONObject json = new JSONObject(body);

            if (!json.getBoolean("success")) {
                return notifications;
            }

            // The page count is taken from the top level before the items are parsed.
            notifications.setPages(json.getInt("pages"));

            final JSONArray items = json.getJSONArray("result");
            for (int i = 0; i < items.length(); i++) {
                final JSONObject item = items.getJSONObject(i);

                // Items without post_id get 0, and that same 0 goes both to the track builder and
                // to the notification.
                final int postId = item.has("post_id") ? item.getInt("post_id") : 0;
                // All four user fields are required. One missing field ends the loop, keeping only
                // the earlier items.
                final User user = new User(item.getInt("user_id"), item.getString("user_username"), item.getString("user_name"), item.getString("user_surname"));

                // Stays null unless the item carries track_id; the entry is added either way.
                Track track = null;

                // A track item needs every one of these seven keys; a missing one discards the
                // track and stops parsing.
                if (item.has("track_id")) {
                    final String trackId = item.getString("track_id");
                    final String listenTime = item.getString("listen_time");
                    final String trackName = item.getString("track_name");
                    final String trackArtist = item.getString("track_artist");
                    final int likesCount = item.getInt("likes_count");
                    final String trackYoutubeUrl = item.getString("track_youtube_url");
                    final int commentsCount = item.getInt("comments_count");


                    final Track.Builder builder = new Track.Builder();
                    builder.setPostId(postId);
                    builder.setTrackId(trackId);
                    // listen_time is read as text; the text "null" maps to 0, and a numeric string
                    // such as "12345" becomes 12345L.
                    builder.setListenTime(Long.valueOf(listenTime.equals("null") ? "0" : listenTime));
                    builder.setName(trackName);
                    builder.setArtist(trackArtist);
                    builder.setLikes(likesCount);
                    builder.setYoutubeUrl(trackYoutubeUrl);
                    builder.setComments(commentsCount);

                    track = builder.build();
                }

                // type and action_time are required for every item, whether or not it has a track.
                final String type = item.getString("type");

                final long actionTime = item.getLong("action_time");

                notifications.add(new NotificationList.Notification(type, postId, user, track, actionTime));
            }
        } catch (JSONException e) {
            // Entries added before the failure stay in the returned list.
            e.printStackTrace();
        }

        return notifications;
    }

    @Override
    protected void onPostExecute(NotificationList notifications) {
        super.onPostExecute(notifications);

        if (callback != null) {
            // The callback receives the list from doInBackground, which is never null.
            callback.onResult(notifications);
        }
    }
}
