/*
 * Runs the explore search for the signed-in user, whose id is read from preferences, and turns one
 * JSON response into seven lists: feed posts, recommended users, users by location, tracks,
 * artists, events and promo events. doInBackground parses each optional array in turn into model
 * objects. It puts them into the result map only after all of them have parsed, so the callback
 * sees either all seven keys or an empty map. The map's values are typed Object, so callers must
 * cast each one to GroupList or the matching ArrayList; onPostExecute forwards the map unchanged
 * on the main thread.
 */
package com.braririx.android.api.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.braririx.android.analytics.ApiClient;
import com.braririx.android.analytics.SessionManager;
import com.braririx.android.callback.Callback;
import com.braririx.android.data.prefs.PrefsStore;
import com.braririx.android.model.Event;
import com.braririx.android.model.GroupList;
import com.braririx.android.model.Artist;
import com.braririx.android.model.Track;
import com.braririx.android.model.TrackGroup;
import com.braririx.android.model.User;
import com.braririx.android.model.PromoEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExploreTask extends AsyncTask<Void, Void, HashMap<String, Object>> {

    /**
     * Held weakly so a finished screen is not kept alive by the task; get() may return null, which
     * is passed on to ApiClient and SessionManager unchanged.
     */
    private final WeakReference<Context> contextRef;
    private final int                    userId;
    private final String                 query;
    private final Callback<HashMap<String, Object>> callback;

    public ExploreTask(Context context, String query, Callback<HashMap<String, Object>> callback) {
        this.contextRef = new WeakReference<>(context);
        // The stored user_id must be a decimal integer string; if it is missing or not numeric,
        // Integer.parseInt throws from the constructor and no task is created.
        this.userId = Integer.parseInt(PrefsStore.getInstance().getString(context, "user_id"));
        this.query = query;
        this.callback = callback;
    }

    @Override
    protected HashMap<String, Object> doInBackground(Void... voids) {
        HashMap<String, Object> result = new HashMap<>();
        String response = ApiClient.requestWithParams(this.contextRef.get(),
                "/user/" + this.userId + "/explore",
                new String[] { "what_to_search" }, new String[] {
                        this.query
                }, "get");
        // Here the null check runs before the token check, so handleTokenError only ever sees a
        // non-null response, and a null response ends with an empty map.
        if (response == null) {
            return result;
        }
        // Retry the request when the response reported a token error
        if (SessionManager.handleTokenError(this.contextRef.get(), response)) {
            // Recursing repeats the whole request and parse; the map from the repeated call is
            // returned in place of this one.
            return doInBackground();
        }
        // Every list starts empty, so once parsing reaches the puts below, a section absent from
        // the response still yields an empty list under its key rather than a missing key.
        GroupList  groups          = new GroupList();
        ArrayList<User> recommendedUsers = new ArrayList<>();
        ArrayList<User> usersByLocation = new ArrayList<>();
        ArrayList<Track> tracks = new ArrayList<>();
        ArrayList<Artist> artists = new ArrayList<>();
        ArrayList<Event> events = new ArrayList<>();
        ArrayList<PromoEvent> promoEvents = new ArrayList<>();

        try {
            JSONObject  jsonObj = new JSONObject(response);

            // When success is false nothing is parsed, but the empty lists are still put below, so
            // the map holds seven empty values; a missing success key throws instead and leaves
            // the map empty.
            if (jsonObj.getBoolean("success")) {
                // optJSONArray returns null for an absent or non-array key, which is why each
                // section is guarded and may be left out of the response.
                JSONArray jsonGroups = jsonObj.optJSONArray("posts");
                if (jsonGroups != null) {
                    for (int i = 0; i < jsonGroups.length(); i++) {
                        JSONObject   jsonGroup = jsonGroups.getJSONObject(i);
                        // This local userId shadows the field; it is the poster's id, not the
                        // signed-in user's.
                        int          userId    = jsonGroup.getInt("user_id");
                        String       name      = jsonGroup.getString("name");
                        String       surname   = jsonGroup.getString("surname");
                        String       username  = jsonGroup.getString("username");

                        // The name fields are read before this test, so a group without them
                        // aborts the whole parse even when it would have been skipped for having
                        // no tracks; groups whose tracks are null or empty are dropped.
                        if (jsonGroup.isNull("tracks") || jsonGroup.getJSONArray("tracks").length() == 0) {
                            continue;
                        }

                        User user = new User(userId, username, name, surname);
                        ArrayList<Track> trackList = new ArrayList<>();
                        JSONArray jsonTrackList = jsonGroup.getJSONArray("tracks");
                        for (int j = 0; j < jsonTrackList.length(); j++) {
                            JSONObject jsonTrack = jsonTrackList.getJSONObject(j);

                            // Post tracks use the shared Track.fromJson mapping, unlike the
                            // top-level tracks section below, which reads its own keys.
                            Track      track       = Track.fromJson(jsonTrack);

                            trackList.add(track);
                        }

                        // Each group pairs one poster with their non-empty track list, and group
                        // order follows the response.
                        TrackGroup   group     = new TrackGroup(user, trackList);

                        groups.add(group);
                    }
                }

                JSONArray jsonRecommendedUsers = jsonObj.optJSONArray("recommended_users");
                if (jsonRecommendedUsers != null) {
                    for (int i = 0; i < jsonRecommendedUsers.length(); i++) {
                        JSONObject  jsonUser  = jsonRecommendedUsers.getJSONObject(i);
                        // optString gives "" for a missing key, so users without both coordinates
                        // are dropped by the check below. A coordinate that is present but not
                        // numeric throws NumberFormatException, handled like a JSONException.
                        String      latitude  = jsonUser.optString("latitude");
                        String      longitude = jsonUser.optString("longitude");
                        int         userId    = jsonUser.getInt("user_id");
                        String      username  = jsonUser.getString("username");
                        String      name      = jsonUser.getString("name");
                        String      surname   = jsonUser.getString("surname");
                        
                        // This test comes after the required fields are read, so a user missing
                        // user_id, username, name or surname throws even if they would be skipped
                        // for lacking a location.
                        if (TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude)) {
                            continue;
                        }

                        // For example latitude "45.07" and longitude "7.68" become LatLng(45.07,
                        // 7.68); both strings are parsed only after the emptiness check passes.
                        LatLng      location = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
                        User        user     = new User(userId, username, name, surname, location);

                        recommendedUsers.add(user);
                    }
                }

                // Parsed the same way as recommended_users: a missing coordinate skips the user
                // and a non-numeric coordinate aborts the whole parse.
                JSONArray jsonUsersByLocation = jsonObj.optJSONArray("users_by_location");
                if (jsonUsersByLocation != null) {
                    for (int i = 0; i < jsonUsersByLocation.length(); i++) {
                        JSONObject  jsonUser  = jsonUsersByLocation.getJSONObject(i);
                        String      latitude  = jsonUser.optString("latitude");
                        String      longitude = jsonUser.optString("longitude");
                        int         userId    = jsonUser.getInt("user_id");
                        String      username  = jsonUser.getString("username");
                        String      name      = jsonUser.getString("name");
                        String      surname   = jsonUser.getString("surname");
                        
                        if (TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude)) {
                            continue;
                        }

                        LatLng      location = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
                        User        user     = new User(userId, username, name, surname, location);

                        usersByLocation.add(user);
                    }
                }

                JSONArray jsonTracks = jsonObj.optJSONArray("tracks");
                if (jsonTracks != null) {
                    for (int i = 0; i < jsonTracks.length(); i++) {
                        JSONObject  jsonTrack  = jsonTracks.getJSONObject(i);
                        // These tracks use the keys id, artists, image and preview_url, which
                        // differ from the track_id, artist and artwork_url keys the search task
                        // reads.
                        String      id         = jsonTrack.getString("id");
                        String      name       = jsonTrack.getString("name");
                        String      artistNames = jsonTrack.getString("artists");
                        String      album      = jsonTrack.getString("album");
                        String      image      = jsonTrack.getString("image");
                        // optString yields an empty string when preview_url is missing, so a track
                        // without a preview is still built; every other key is required.
                        String      previewUrl = jsonTrack.optString("preview_url");

                        Track.Builder builder = new Track.Builder();
                        builder.setTrackId(id);
                        builder.setName(name);
                        builder.setArtist(artistNames);
                        builder.setAlbum(album);
                        builder.setArtworkUrl(image);
                        builder.setPreviewUrl(previewUrl);

                        tracks.add(builder.build());
                    }
                }

                JSONArray jsonArtists = jsonObj.optJSONArray("artists");
                if (jsonArtists != null) {
                    for (int i = 0; i < jsonArtists.length(); i++) {
                        JSONObject  jsonArtist = jsonArtists.getJSONObject(i);
                        // Explore artists come with id and image keys, where the artists and
                        // search tasks read artist_id and img.
                        String      id         = jsonArtist.getString("id");
                        String      name       = jsonArtist.getString("name");
                        String      image      = jsonArtist.getString("image");
                        String      genres     = jsonArtist.getString("genres");

                        // Artists are built as (id, name, image, genres),
                        // the same shape the search and artists tasks use.
                        Artist artist = new Artist(id, name, image, genres);
                        artists.add(artist);
                    }
                }

                JSONArray jsonEvents = jsonObj.optJSONArray("events");
                if (jsonEvents != null) {
                    for (int i = 0; i < jsonEvents.length(); i++) {
                        JSONObject jsonEvent             = jsonEvents.getJSONObject(i);
                        int        eventId               = jsonEvent.getInt("event_id");
                        String     eventName             = jsonEvent.getString("name");
                        String     eventArtists          = jsonEvent.getString("artists");
                        String     locationName          = jsonEvent.getString("location_name");
                        // optDouble gives NaN when a coordinate is missing or not numeric, so such
                        // an event is still built with NaN coordinates; a missing datetime becomes
                        // an empty string.
                        double     latitude              = jsonEvent.optDouble("latitude");
                        double     longitude             = jsonEvent.optDouble("longitude");
                        String     eventDate             = jsonEvent.optString("datetime");
                        // The in-common count and the id list are read separately, so the count is
                        // not derived from the list length and the two may differ.
                        int        totalFriendsAttending = jsonEvent.getInt("participant_in_common_count");
                        // participant_in_common is required and must hold integers; a missing
                        // array or a non-integer entry throws and discards the whole response.
                        JSONArray  jsonParticipants      = jsonEvent.getJSONArray("participant_in_common");
                        ArrayList<Integer> participantIds = new ArrayList<>();
                        for (int j = 0; j < jsonParticipants.length(); j++) {
                            participantIds.add(jsonParticipants.getInt(j));
                        }
                        boolean isParticipating          = jsonEvent.getBoolean("is_participating");

                        Event.EventBuilder builder = new Event.EventBuilder();
                        builder.withId(eventId);
                        builder.withName(eventName);
                        builder.withArtists(eventArtists);
                        builder.withLocationName(locationName);
                        builder.withLatitude(latitude);
                        builder.withLongitude(longitude);
                        builder.withDateTime(eventDate);
                        builder.withParticipantsInCommonCount(totalFriendsAttending);
                        builder.withParticipantsInCommon(participantIds);
                        builder.withParticipating(isParticipating);

                        events.add(builder.build());
                    }
                }

                JSONArray jsonPromoEvents = jsonObj.optJSONArray("promo_events");
                if (jsonPromoEvents != null) {
                    for (int i = 0; i < jsonPromoEvents.length(); i++) {
                        JSONObject jsonPromoEvent = jsonPromoEvents.getJSONObject(i);
                        // Unlike events, every promo field is required, and the time and
                        // coordinates use event_-prefixed keys with string values.
                        int        eventId   = jsonPromoEvent.getInt("event_id");
                        String     eventName = jsonPromoEvent.getString("event_name");
                        String     localName = jsonPromoEvent.getString("local_name");
                        // event_time and both coordinates arrive as strings and are parsed here. A
                        // non-numeric value throws NumberFormatException, handled like a
                        // JSONException.
                        int        eventTime = Integer.parseInt(jsonPromoEvent.getString("event_time"));
                        String     couponCode = jsonPromoEvent.getString("event_coupon_code");
                        double     latitude = Double.parseDouble(jsonPromoEvent.getString("event_latitude"));
                        double     longitude = Double.parseDouble(jsonPromoEvent.getString("event_longitude"));
                        String     imageUrl = jsonPromoEvent.getString("event_image_url");

                        PromoEvent.PromoEventBuilder builder = new PromoEvent.PromoEventBuilder();
                        builder.withId(eventId);
                        builder.withName(eventName);
                        builder.withVenueName(localName);
                        // event_time must fit in an int; a value beyond Integer.MAX_VALUE throws
                        // NumberFormatException just like non-numeric text.
                        builder.withTimestampSeconds(eventTime);
                        builder.withCouponCode(couponCode);
                        builder.withLatitude(latitude);
                        builder.withLongitude(longitude);
                        builder.withImageUrl(imageUrl);

                        promoEvents.add(builder.build());
                    }
                }
            }

            // The puts run only after every section has parsed, so an exception anywhere discards
            // the earlier sections too and the caller gets an empty map.
            result.put("posts", groups);
            result.put("recommended_users", recommendedUsers);
            result.put("users_by_location", usersByLocation);
            result.put("tracks", tracks);
            result.put("artists", artists);
            result.put("events", events);
            result.put("promo_events", promoEvents);
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(HashMap<String, Object> result) {
        super.onPostExecute(result);
        if (this.callback != null) {
            callback.onResult(result);
        }
    }

}
