/*
 * Fetches one page of a post's comments with a GET to /post/{id}/comments, passing the page
 * number, and hands a CommentList to the callback. No stored user id is needed, so the constructor
 * only keeps its arguments. doInBackground creates the list first and returns that same object
 * from every exit, so the callback never sees null.
 */
package com.braririx.android.api.task;

import android.content.Context;
import android.os.AsyncTask;

import com.braririx.android.callback.Callback;
import com.braririx.android.model.CommentList;
import com.braririx.android.analytics.ApiClient;
import com.braririx.android.analytics.SessionManager;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches one page of a post's comments into a CommentList. Never returns null; failures give an
 * empty list, or a partly filled one if parsing stops midway.
 */
public class CommentsFetchTask extends AsyncTask<Void, Void, CommentList> {

    private final WeakReference<Context> contextRef;
    private final Callback<CommentList> callback;
    private final int postId;
    private final int page;

    public CommentsFetchTask(Context context,
                             int postId,
                             int page,
                             Callback<CommentList> callback) {
        contextRef = new WeakReference<>(context);
        this.postId = postId;
        this.page = page;
        this.callback = callback;
    }

    @Override
    protected CommentList doInBackground(Void... voids) {
        // Created before the request so each early return and the catch path can return it.
        final CommentList comments = new CommentList();

        final String body = ApiClient.requestWithParams(contextRef.get(),
                "/post/" + postId + "/comments",
                new String[]{ "page" },
                new String[]{ String.valueOf(page) },
                "get");

        // A retry builds its own new list through the recursive call; the list made above is
        // discarded.
        if (SessionManager.handleTokenError(contextRef.get(), body)) {
            return doInBackground();
        }

        if (body == null) {
            return comments;
        }

        try {
            final JSONObject json = new JSONObject(body);

            if (!json.getBoolean("success")) {
                return comments;
            }

            // pages is read from the top level, beside result, before any comment is parsed. If it
            // is missing, no comment is added.
            comments.setPages(json.getInt("pages"));

            final JSONObject result = json.getJSONObject("result");
            final JSONArray jsonComments = result.getJSONArray("comments");

            // A bad entry stops the loop, but earlier ones stay. For example, if the third of five
            // comments lacks username, two comments are returned.
            for (int i = 0; i < jsonComments.length(); i++) {
                final JSONObject jsonComment = jsonComments.getJSONObject(i);

                final int commentId = jsonComment.getInt("comment_id");
                // This local userId is the comment author's id from the reply.
                final int userId = jsonComment.getInt("user_id");
                final String username = jsonComment.getString("username");
                final String comment = jsonComment.getString("comment");

                comments.add(new CommentList.Comment(commentId, userId, username, comment));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return comments;
    }

    @Override
    protected void onPostExecute(CommentList comments) {
        super.onPostExecute(comments);

        if (callback != null) {
            callback.onResult(comments);
        }
    }
}
