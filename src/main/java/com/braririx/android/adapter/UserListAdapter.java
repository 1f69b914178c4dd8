/*
 * Holds a CommentList filled through addComments and emptied through clearComments, and binds each
 * comment's author picture, name and text. On each bind the current user's id is read from stored
 * preferences and compared with the comment's author. The activity and callback given to the
 * constructor are used only to open the remove dialog and set its remove callback.
 */
package com.braririx.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.braririx.android.R;
import com.braririx.android.callback.Callback;
import com.braririx.android.model.CommentList;
import com.braririx.android.analytics.ImageLoader;
import com.braririx.android.data.prefs.PrefsStore;
import com.braririx.android.dialogs.RemoveCommentDialogs;
import com.braririx.android.util.StringUtils;
import com.braririx.android.ui.activity.ProfileActivity;
import com.braririx.android.ui.view.ProfilePicImageView;

/**
 * Lists a post's comments with the author's picture. Only the current user's own items open the
 * remove dialog on tap.
 */
public class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.UserListViewHolder> {

    private final CommentList comments = new CommentList();
    private final Callback<Void> callback;
    private final AppCompatActivity activity;

    public UserListAdapter(AppCompatActivity activity, Callback<Void> callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onBindViewHolder(UserListViewHolder holder, int position) {
        CommentList.Comment item = this.comments.get(position);

        // The default picture first, so a reused row does not keep the previous user's.
        holder.profilePic.setImageResource(holder.profilePic.getDefaultImageRes());
        // load profile picture
        ImageLoader.loadProfilePicture(holder.itemView.getContext(), item.getUserId(),
                bitmap -> holder.profilePic.setImage(bitmap));

        // The name is quote-unescaped, but the description is shown as stored.
        holder.titleText.setText(StringUtils.unescapeQuotes(item.getUsername()));
        holder.descriptionText.setText(item.getDescription());

        holder.profilePic.setOnClickListener(view -> {
            Context context = view.getContext();
            context.startActivity(new Intent(context, ProfileActivity.class)
                    .putExtra("com.braririx.android.data.bundle.EXTRA_PROFILE_ID", item.getUserId()));
        });

        // Read again on every bind. If the stored value is not an integer text, Integer.parseInt
        // throws here.
        int currentUserId = Integer.parseInt(PrefsStore.getInstance().getString(holder.itemView.getContext(), "user_id"));

        if (item.getUserId() == currentUserId) {
            // Clickable and focusable are set one way or the other on every bind, since a reused
            // row may have shown the current user's comment before.
            holder.itemView.setClickable(true);
            holder.itemView.setFocusable(true);
            // The dialog gets the item's id, and the callback is passed on as its remove callback.
            holder.itemView.setOnClickListener(view -> RemoveCommentDialogs.showRemoveCommentDialog(activity, item.getId())
                    .setRemoveCallback(callback));
        } else {
            // The view is made non-clickable instead of losing its listener. A listener left from
            // an earlier bind of this row stays attached, but touch taps no longer reach it.
            holder.itemView.setClickable(false);
            holder.itemView.setFocusable(false);
        }
    }

    @Override
    public UserListViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Shares the item_user_comment layout and its view ids with UserCommentAdapter.
        return new UserListViewHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_user_comment, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        return this.comments.size();
    }

    /**
     * A null list is ignored. With 4 comments held, the first new one lands at position 4.
     */
    public void addComments(CommentList comments) {
        if (comments == null) {
            return;
        }

        int startSize = this.comments.size();
        this.comments.addAll(comments);
        notifyItemInserted(startSize);
    }

    /**
     * Removes every held comment and redraws the whole list.
     */
    public void clearComments() {
        this.comments.clear();
        notifyDataSetChanged();
    }

    static class UserListViewHolder extends RecyclerView.ViewHolder {

        final ProfilePicImageView profilePic;
        final TextView titleText;
        final TextView descriptionText;

        public UserListViewHolder(View itemView) {
            super(itemView);

            profilePic = itemView.findViewById(R.id.user_comments_item_image_view);
            titleText = itemView.findViewById(R.id.user_comments_item_title_text_view);
            descriptionText = itemView.findViewById(R.id.user_comments_item_description_text_view);
        }
    }
}
