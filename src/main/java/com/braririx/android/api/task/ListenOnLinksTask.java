/*
 * Asks the server for links to one track on a given streaming service and returns them sorted by
 * name. doInBackground posts the track id and the service name to "/listen-on", reads result.links
 * into ListenLink objects and sorts them. onPostExecute then gives the list to the optional
 * callback. The list is never null; it is empty when there is no response or "success" is false.
 */
package com.braririx.android.api.task;

import android.content.Context;
import android.os.AsyncTask;

import com.braririx.android.analytics.ApiClient;
import com.braririx.android.analytics.SessionManager;
import com.braririx.android.callback.Callback;
import com.braririx.android.model.ListenLink;
import com.braririx.android.model.Track;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListenOnLinksTask extends AsyncTask<Void, Void, ArrayList<ListenLink>> {

    private final WeakReference<Context> contextRef;
    private final String streamingService;
    private final Track track;
    private final Callback<ArrayList<ListenLink>> callback;

    public ListenOnLinksTask(Context context, String streamingService, Track track, Callback<ArrayList<ListenLink>> callback) {

        this.contextRef = new WeakReference<>(context);

        this.streamingService = streamingService;
        this.track = track;
        this.callback = callback;

    }

    @Override
    protected ArrayList<ListenLink> doInBackground(Void... voids) {

        ArrayList<ListenLink> links = new ArrayList<>();

        String result = ApiClient.requestWithParams(contextRef.get(), "/listen-on",
                new String[]{"track_id", "streaming_service"},
                new String[]{track.getTrackId(), streamingService}, "post");

        // A response accepted by SessionManager.handleTokenError causes the request to be repeated
        // recursively, and that call's sorted list is returned.
        if (SessionManager.handleTokenError(contextRef.get(), result)) {
            return doInBackground();
        }


        if (result == null) {
            return links;
        }

        try {
            JSONObject jsonObject = new JSONObject(result);

            if (!jsonObject.getBoolean("success")) {
                return links;
            }

            JSONArray jsonLinks = jsonObject.getJSONObject("result").getJSONArray("links");

            for (int i = 0; i < jsonLinks.length(); i++) {

                JSONObject jsonLink = jsonLinks.getJSONObject(i);

                String name = jsonLink.getString("name");
                String url = jsonLink.getString("url");

                links.add(new ListenLink(name, url));
            }

        } catch (JSONException e) {
            // Links read before the error are kept, and the sort below still runs on them.
            e.printStackTrace();
        }

        // Sort case-insensitively by name
        Collections.sort(links, (first, second) -> first.getName().toLowerCase().compareTo(second.getName().toLowerCase()));

        // For example, names "Beta" and "alpha" come back as alpha, then Beta. A plain compareTo
        // would put Beta first, because upper-case letters sort before lower-case ones.
        return links;
    }

    @Override
    protected void onPostExecute(ArrayList<ListenLink> listenLinks) {
        super.onPostExecute(listenLinks);

        if (this.callback != null) {
            this.callback.onResult(listenLinks);
        }
    }
}
