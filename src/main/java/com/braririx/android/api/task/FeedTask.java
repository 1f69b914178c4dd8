/*
 * Loads one page of the signed-in user's feed and turns it into a GroupList of per-user track
 * groups plus the user's own tracks. The constructor reads user_id from preferences; when it is
 * empty or the text "null", it cancels the task and reports null to the callback straight away.
 * Otherwise doInBackground requests /user/{id}/feed, retries on a token error, and parses the page
 * count, personal tracks and feed groups before onPostExecute hands the list to the callback.
 */
package com.braririx.android.api.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.braririx.android.analytics.ApiClient;
import com.braririx.android.analytics.SessionManager;
import com.braririx.android.callback.Callback;
import com.braririx.android.data.prefs.PrefsStore;
import com.braririx.android.model.GroupList;
import com.braririx.android.model.Track;
import com.braririx.android.model.TrackGroup;
import com.braririx.android.model.User;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedTask extends AsyncTask<Void, Void, GroupList> {

    private final WeakReference<Context> contextRef;
    private final int                    page;
    private final int                    userId;
    private final Callback<GroupList>    callback;

    public FeedTask(Context context, int page, Callback<GroupList> callback) {
        this.contextRef = new WeakReference<>(context);
        this.page = page;
        this.callback = callback;

        String userIdStr = PrefsStore.getInstance().getString(context, "user_id");
        // Rejects an empty value and the literal text "null"; userId is still assigned 0 here
        // because the final field must be set on every path.
        if (TextUtils.isEmpty(userIdStr) || userIdStr.equals("null")) {
            userId = 0;
            // A cancelled AsyncTask reports through onCancelled rather than onPostExecute, so the
            // direct onResult(null) call below is the callback's only delivery in this case.
            cancel(true);
            if (callback != null) callback.onResult(null);
        } else {
            userId = Integer.parseInt(userIdStr);
        }
    }

    @Override
    protected GroupList doInBackground(Void... voids) {
        GroupList result = new GroupList();
        ArrayList<Track> personalTracks = new ArrayList<>();
        String response = ApiClient.requestWithParams(this.contextRef.get(),
                "/user/" + this.userId + "/feed",
                new String[] { "page" }, new String[] {
                        String.valueOf(this.page)
                }, "get");
        // Retry the request when the response reported a token error
        if (SessionManager.handleTokenError(this.contextRef.get(), response)) {
            return doInBackground();
        }
        if (response == null) {
            return result;
        }

        try {
            // There is no success check here: the response is parsed directly, and a missing pages
            // or result key throws.
            JSONObject jsonObj = new JSONObject(response);
            result.setPages(jsonObj.getInt("pages"));

            JSONObject jsonData = jsonObj.getJSONObject("result");
            // isNull is true both for an absent key and for a JSON null, so personal tracks are
            // optional and replaceSongs is called only when the array is there.
            if (!jsonData.isNull("personal_tracks")) {
                JSONArray jsonPersonalTracks = jsonData.getJSONArray("personal_tracks");
                for (int i = 0; i < jsonPersonalTracks.length(); i++) {
                    Track track = Track.fromJson(jsonPersonalTracks.getJSONObject(i));
                    personalTracks.add(track);
                }
                result.replaceSongs(personalTracks);
            }

            // Unlike personal_tracks, the feed array is required. An exception here or later keeps
            // the pages count, personal tracks and groups already added.
            JSONArray jsonGroups = jsonData.getJSONArray("feed");
            for (int i = 0; i < jsonGroups.length(); i++) {
                JSONObject jsonGroup = jsonGroups.getJSONObject(i);
                int userId   = jsonGroup.getInt("user_id");
                String name = jsonGroup.getString("name");
                String surname = jsonGroup.getString("surname");
                String username = jsonGroup.getString("username");


                if (jsonGroup.isNull("tracks") || jsonGroup.getJSONArray("tracks").length() == 0) {
                    continue;
                }

                User user = new User(userId, username, name, surname);
                ArrayList<Track> tracks = new ArrayList<>();
                JSONArray jsonTrackList = jsonGroup.getJSONArray("tracks");
                for (int j = 0; j < jsonTrackList.length(); j++) {
                    JSONObject jsonTrack = jsonTrackList.getJSONObject(j);
                    Track track = Track.fromJson(jsonTrack);

                    tracks.add(track);
                }
                TrackGroup group = new TrackGroup(user, tracks);

                result.add(group);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(GroupList result) {
        super.onPostExecute(result);
        if (this.callback != null) {
            callback.onResult(result);
        }
    }

}
