/*
 * Holds a ChatList that grows through addChats and empties through clearChats. Each row is bound
 * to its item's user picture, full name, last message and a tint for pending notifications.
 * getOldestChat scans the held items for the smallest timestamp. The constructor decides how a row
 * tap behaves. The two-argument one supplies the listener and the root view the Snackbar is
 * anchored to, and the no-argument one leaves both null.
 */
package com.braririx.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.braririx.android.R;
import com.braririx.android.callback.Callback;
import com.braririx.android.model.ChatList;
import com.braririx.android.model.User;
import com.braririx.android.analytics.ImageLoader;
import com.braririx.android.data.cache.NotificationUtils;
import com.braririx.android.util.StringUtils;
import com.braririx.android.ui.activity.ChatConversationActivity;
import com.braririx.android.ui.activity.ProfileActivity;
import com.braririx.android.ui.view.ProfilePicImageView;

/**
 * Lists chats with the sender's picture and name. A row tap opens the chat, or offers
 * the item to the listener when one was given.
 */
public class UserCommentAdapter extends RecyclerView.Adapter<UserCommentAdapter.CommentViewHolder> {

    /**
     * Owned by the adapter and never replaced; callers change it only through addChats and
     * clearChats.
     */
    private final ChatList chats = new ChatList();
    private View rootView;
    private Callback<ChatList.Chat> listener;

    /**
     * Leaves rootView and listener null, so every row tap opens the conversation screen.
     */
    public UserCommentAdapter() {}

    /**
     * rootView anchors the Snackbar shown on a tap, and listener receives the item when that
     * Snackbar's select action is pressed.
     */
    public UserCommentAdapter(View rootView, Callback<ChatList.Chat> listener) {
        this.rootView = rootView;
        this.listener = listener;
    }

    /**
     * Returns the item with the smallest timestamp, the cursor for older chats, or null when the
     * list is empty. Ties keep the earlier item because the comparison is strict.
     */
    public ChatList.Chat getOldestChat() {
        ChatList.Chat oldest = null;

        for (ChatList.Chat chat: chats) {
            if (oldest == null || chat.getTimestamp() < oldest.getTimestamp()) {
                oldest = chat;
            }
        }

        return oldest;
    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, int position) {
        ChatList.Chat item = chats.get(position);
        User user = item.getUser();

        // The default picture first, so a reused row does not keep the previous user's.
        holder.profilePic.setImageResource(holder.profilePic.getDefaultImageRes());
        // load profile picture
        ImageLoader.loadProfilePicture(holder.itemView.getContext(), user.getId(), bitmap -> {
            holder.profilePic.setImage(bitmap);
        });

        // Name and surname are joined with one space. The result is both the description text and
        // the Snackbar message.
        String userFullName = user.getName() + " " + user.getSurname();

        holder.descriptionText.setText(userFullName);
        // Style and color are set again on each bind. The color is set after the style, so the
        // style's own text color does not stay.
        holder.descriptionText.setTextAppearance(holder.itemView.getContext(), R.style.VibesThemeSubtitle1);
        holder.descriptionText.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.colorOnSurface));

        // colorise title if there are notifications for this user
        if (NotificationUtils.getNotificationIds(holder.itemView.getContext(), user.getId()).length > 0) {
            holder.titleText.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.colorSecondary));
        } else {
            holder.titleText.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.colorOnSurfaceSecondary));
        }

        String message = item.getMessage();

        // A message that contains the post marker anywhere is shown as the word "Post" instead of
        // its raw text.
        if (message.contains("vibes_post_id")) {
            message = "Post";
        }

        holder.titleText.setText(StringUtils.unescapeQuotes(message));

        // Tapping the picture opens the user's profile, separately from the row tap.
        holder.profilePic.setOnClickListener(view -> {
            Context context = holder.itemView.getContext();
            context.startActivity(new Intent(context, ProfileActivity.class)
                    .putExtra("com.braririx.android.data.bundle.EXTRA_PROFILE_ID", user.getId()));
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = view.getContext();

                // With no listener the tap opens the conversation with this user's id. With a
                // listener, a long Snackbar names the user, and only its select action hands the
                // item bound here to the listener.
                if (listener == null) {
                    context.startActivity(new Intent(context, ChatConversationActivity.class)
                            .putExtra("com.braririx.android.data.bundle.EXTRA_PROFILE_ID", user.getId()));
                } else {
                    Snackbar snackbar = Snackbar.make(rootView, userFullName, Snackbar.LENGTH_LONG);
                    snackbar.setActionTextColor(ContextCompat.getColor(context, R.color.colorSecondary));
                    snackbar.setAction(R.string.select, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            listener.onResult(item);
                        }
                    });
                    snackbar.show();
                }
            }
        });
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new CommentViewHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_user_comment, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        return chats.size();
    }

    /**
     * A null list is ignored; otherwise the items are appended after the held ones.
     */
    public void addChats(ChatList chats) {
        if (chats == null) {
            return;
        }

        // This is the index of the first appended item, for example 4 when four chats are
        // already held.
        int startSize = this.chats.size();
        this.chats.addAll(chats);
        notifyItemInserted(startSize);
    }

    public void clearChats() {
        this.chats.clear();
        notifyDataSetChanged();
    }

    static class CommentViewHolder extends RecyclerView.ViewHolder {

        final ProfilePicImageView profilePic;
        final TextView titleText;
        final TextView descriptionText;

        public CommentViewHolder(View itemView) {
            super(itemView);

            profilePic = itemView.findViewById(R.id.user_comments_item_image_view);
            titleText = itemView.findViewById(R.id.user_comments_item_title_text_view);
            descriptionText = itemView.findViewById(R.id.user_comments_item_description_text_view);
        }
    }
}
