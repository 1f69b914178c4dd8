/*
 * Builds the JSON bodies tests hand to FakeServer for profiles, songs, user lists and follow
 * results, and picks an item from the latest popup menu. The builders only concatenate strings, so
 * each argument lands in the JSON exactly as given. choose walks the popup's views with findList
 * to reach its ListView, then clicks the item whose title matches.
 */
package com.braririx.android.profile;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

/** The server's answers about profiles, lists and artists, and a way to pick from a popup menu. */
final class ProfileData {

    /**
     * Prefix of the intent extra keys; tests append names such as "EXTRA_PROFILE_ID".
     */
    static final String EXTRA = "com.braririx.android.data.bundle.";

    /** A shared song as the profile and its song list send it. */
    static String song(int postId, int plays) {
        // postId also forms the track id and name, so song(3, 1) gives id "t3", name "Song3" and
        // one listener of the preview.
        return "{\"post_id\":" + postId + ",\"id\":\"t" + postId + "\",\"name\":\"Song" + postId + "\",\"album\":\"Al\","
                + "\"artist\":\"Band\",\"artwork_url\":\"\",\"preview_url\":\"\",\"youtube_url\":\"\",\"likes\":0,"
                + "\"comments\":0,\"listen_time\":\"0\",\"listen_count\":0,\"num_of_users_who_listened_preview\":" + plays + "}";
    }

    static String songs(int first, int count) {
        StringBuilder json = new StringBuilder();
        // Post ids count up from first and plays from 0, so songs(1, 2) gives post 1 with 0 plays,
        // then post 2 with 1 play, comma separated and without brackets.
        for (int i = 0; i < count; i++) {
            json.append(i > 0 ? "," : "").append(song(first + i, i));
        }
        return json.toString();
    }

    /** User ann's profile page: 1500 plays, 12 followers, 3 followed, 2 artists, the songs given. */
    static String profile(boolean followed, boolean blocked, String songs) {
        // The genres map has an empty-named genre with weight 1 next to rock; songs is placed
        // inside the brackets of tracks_chronological_order.
        return "{\"success\":true,\"result\":{\"pages\":2,\"user\":{\"name\":\"Ann\",\"surname\":\"Lee\","
                + "\"username\":\"ann\",\"firebase_token\":\"tok\",\"followers_count\":12,\"following_count\":3,"
                + "\"num_of_likes\":4,\"plays\":1500,\"artists_follow_count\":2,\"is_followed_by_viewer\":" + followed
                + ",\"is_user_blocked_by_viewer\":" + blocked + ",\"genres\":{\"rock\":60.4,\"\":1}},"
                + "\"followed_artists\":[{\"artist_id\":\"a1\",\"name\":\"Band\",\"img\":\"\",\"genres\":\"rock\"}],"
                + "\"tracks_most_listened_order\":[" + song(90, 2) + "],"
                + "\"tracks_chronological_order\":[" + songs + "]}}";
    }

    /** A page of users as the followers and following lists send it. */
    static String users(int pages, String prefix, String... usernames) {
        StringBuilder json = new StringBuilder("{\"success\":true,\"pages\":" + pages + ",\"result\":[");
        for (int i = 0; i < usernames.length; i++) {
            // User ids start at 30, so the second username gets 31. prefix goes before each field
            // name, so "user_" gives "user_username"; names run Name0, Name1, all with surname
            // "S".
            json.append(i > 0 ? "," : "").append("{\"user_id\":").append(30 + i).append(",\"")
                    .append(prefix).append("username\":\"").append(usernames[i]).append("\",\"").append(prefix)
                    .append("name\":\"Name").append(i).append("\",\"").append(prefix).append("surname\":\"S\"}");
        }
        return json.append("]}").toString();
    }

    static String followResult(boolean following) {
        return "{\"success\":true,\"result\":{\"is_following\":" + following + "}}";
    }

    /** Chooses the item with the title in the popup menu shown last. */
    static void choose(Application app, String title) {
        // The popup Robolectric recorded last, so the menu must have been opened just before this
        // call.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ListView list = findList(popup.getContentView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(String.valueOf(((MenuItem) list.getAdapter().getItem(i)).getTitle()))) {
                // Clicks by position, with a null view and an id of 0.
                list.performItemClick(null, i, 0);
                return;
            }
        }
        // Reached only when no item's title matched.
        fail("the menu has no item " + title);
    }

    private static ListView findList(View view) {
        // Depth-first search: a view is checked itself, then each child of a ViewGroup in order;
        // the first ListView found wins, and null means there is none.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private ProfileData() {
    }
}
