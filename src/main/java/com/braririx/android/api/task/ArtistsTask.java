/*
 * Fetches one page of a user's artists from the /user/{id}/artists endpoint on a background thread
 * and hands the parsed ArtistList to the callback on the main thread. doInBackground builds the
 * request from the constructor's fields and retries itself through SessionManager when a token
 * error is reported. It then fills the list from the JSON "result" array, and onPostExecute
 * forwards whatever list came back, which is never null but may be empty.
 */
package com.braririx.android.api.task;

import android.content.Context;
import android.os.AsyncTask;

import com.braririx.android.analytics.ApiClient;
import com.braririx.android.analytics.SessionManager;
import com.braririx.android.callback.Callback;
import com.braririx.android.model.Artist;
import com.braririx.android.model.ArtistList;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArtistsTask extends AsyncTask<Void, Void, ArtistList> {
    private final WeakReference<Context> contextRef;
    private final int userId;
    private final int page;
    private final Callback<ArtistList> callback;

    public ArtistsTask(Context context, int userId, int page, Callback<ArtistList> callback) {
        this.contextRef = new WeakReference<>(context);
        this.userId = userId;
        this.page = page;
        this.callback = callback;
    }

    @Override
    protected ArtistList doInBackground(Void... voids) {
        ArtistList result = new ArtistList();
        String response = ApiClient.requestWithParams(this.contextRef.get(),
                "/user/" + this.userId + "/artists",
                new String[] { "page" }, new String[] {
                        String.valueOf(this.page)
                }, "get");
        // Retry the request when the response reported a token error
        if (SessionManager.handleTokenError(this.contextRef.get(), response)) {
            // The retry calls this method again with no arguments, so the request and the token
            // check repeat until handleTokenError returns false.
            return doInBackground();
        }
        // The token check runs before this null check, so handleTokenError also receives a null
        // response.
        if (response == null) {
            return result;
        }

        try {
            JSONObject jsonObj = new JSONObject(response);
            boolean success = jsonObj.getBoolean("success");

            if (!success) {
                return result;
            }

            // pages is set before the artists are read, so a failure partway through the array
            // still returns the pages count and every artist added up to that point.
            result.setPages(jsonObj.getInt("pages"));

            JSONArray jsonArtists = jsonObj.getJSONArray("result");
            for (int i = 0; i < jsonArtists.length(); i++) {
                JSONObject jsonArtist = jsonArtists.getJSONObject(i);

                Artist artist = new Artist(jsonArtist.getString("artist_id"), jsonArtist.getString("name"), jsonArtist.getString("img"), jsonArtist.getString("genres"));
                result.add(artist);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(ArtistList result) {
        super.onPostExecute(result);
        if (this.callback != null) {
            callback.onResult(result);
        }
    }
}
