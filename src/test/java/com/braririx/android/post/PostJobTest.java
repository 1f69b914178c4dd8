/*
 * Shared base of the post tests. It builds the JSON that FakeServer returns about post 5 by Ann
 * (user 7): the post, pages of comments and pages of users. It also builds the Track and intent a
 * feed row uses to open that post. Two UI steps used across tests sit here: openShareSheet and
 * pick. openShareSheet stores the activity it starts in the post field for the calling test.
 */
package com.braririx.android.post;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.braririx.android.R;
import com.braririx.android.model.Track;
import com.braririx.android.testing.AppTest;
import com.braririx.android.testing.FakeServer;
import com.braririx.android.model.User;
import com.braririx.android.ui.activity.PickUserActivity;
import com.braririx.android.ui.activity.PostActivity;


/**
 * The server's answers about post 5 by Ann (user 7), and the intent a feed row builds for it.
 * Each test starts with a server that has no answers.
 */
abstract class PostJobTest extends AppTest {

    /**
     * Prefix of every extra key; an intent key is this plus a name such as "EXTRA_TRACK".
     */
    static final String EXTRA = "com.braririx.android.data.bundle.";

    /**
     * The creator is always user 7 Ann Lee and the track t1, not liked by the viewer and with one
     * listen. Only the counts and the video url vary; post(4, 12, "") gives likes_count 4 and
     * comments_count 12.
     */
    static String post(int likes, int comments, String youtubeUrl) {
        return "{\"success\":true,\"result\":{\"creator\":{\"user_id\":7,\"username\":\"ann\",\"name\":\"Ann\","
                + "\"surname\":\"Lee\"},\"track\":{\"track_id\":\"t1\",\"name\":\"Song\",\"album\":\"Album\","
                + "\"artist\":\"Band\",\"listen_time\":\"null\",\"artwork_url\":\"art\",\"preview_url\":\"pre\","
                + "\"youtube_url\":\"" + youtubeUrl + "\",\"likes_count\":" + likes + ",\"liked_by_viewer\":false"
                + ",\"comments_count\":" + comments + ",\"num_of_users_who_listened_preview\":1}}}";
    }

    /** One page of comments; each comment is "id:userId:text". */
    static String comments(int pages, String... comments) {
        // "pages" is the page count the screen reads. The same body is returned for every page
        // asked.
        StringBuilder json = new StringBuilder("{\"success\":true,\"pages\":" + pages + ",\"result\":{\"comments\":[");
        for (int i = 0; i < comments.length; i++) {
            // Only three colon-separated parts are used, so the text must hold no colon or quote.
            // "1:7:Nice" gives comment_id 1, user_id 7, username "user7" and comment "Nice".
            String[] parts = comments[i].split(":");
            json.append(i > 0 ? "," : "").append("{\"comment_id\":").append(parts[0]).append(",\"user_id\":")
                    .append(parts[1]).append(",\"username\":\"user").append(parts[1]).append("\",\"comment\":\"")
                    .append(parts[2]).append("\"}");
        }
        return json.append("]}}").toString();
    }

    /**
     * key names the array, such as "likers" or "listeners". Ids count up from 20 by position:
     * users("likers", 2, "amy", "ben") gives amy id 20 "N0 S" and ben id 21 "N1 S".
     */
    static String users(String key, int pages, String... usernames) {
        StringBuilder json = new StringBuilder("{\"success\":true,\"pages\":" + pages + ",\"result\":{\"" + key + "\":[");
        for (int i = 0; i < usernames.length; i++) {
            json.append(i > 0 ? "," : "").append("{\"user_id\":").append(20 + i).append(",\"username\":\"")
                    .append(usernames[i]).append("\",\"name\":\"N").append(i).append("\",\"surname\":\"S\"}");
        }
        return json.append("]}}").toString();
    }

    /**
     * The feed's copy of post 5. It has the same track as post() but counts of the caller's
     * choosing, so tests can see when the server's counts replace it.
     */
    static Track track(int likes, int comments) {
        return new Track.Builder().setPostId(5).setTrackId("t1").setName("Song").setAlbum("Album").setArtist("Band")
                .setArtworkUrl("art").setYoutubeUrl("").setLikes(likes).setComments(comments).build();
    }

    /** As HomeFeedAdapter opens a post. */
    static Intent fromFeed(Context context, int likes, int comments) {
        // Carries the track and its author, user 7, under the full extra keys.
        return new Intent(context, PostActivity.class)
                .putExtra(EXTRA + "EXTRA_TRACK", track(likes, comments))
                .putExtra(EXTRA + "EXTRA_USER", new User(7, "ann", "Ann", "Lee"));
    }

    /**
     * Set only by openShareSheet.
     */
    PostActivity post;

    /** Opens post 5 from the feed and taps Share; returns the share sheet's view. */
    View openShareSheet() {
        // Signed in as user 9, who is not the author. The post is answered with no likes or
        // comments.
        signIn(9, "bob");
        FakeServer.reply("/post/5", post(0, 0, ""));
        post = start(PostActivity.class, fromFeed(app, 0, 0));
        idle();
        post.findViewById(R.id.post_share_wrapper).performClick();
        idle();
        DialogFragment sheet = (DialogFragment) post.getSupportFragmentManager().findFragmentByTag("share_post_dialog_fragment");
        // The root view of the sheet's dialog, so callers can find any view inside it.
        return sheet.getDialog().findViewById(R.id.dialog_share_post_vibes_wrapper).getRootView();
    }

    /** Taps a person's row in the picker, then the snackbar's Select. */
    static void pick(PickUserActivity picker, int position) {
        RecyclerView list = picker.findViewById(R.id.pick_user_recycler_view);
        // The row tap shows a snackbar. idle lets it appear before its action is tapped.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
        picker.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        idle();
    }
}
