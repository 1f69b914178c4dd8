/*
 * Shows a user's notifications as rows, each built from a notification's type, user, track and
 * timestamp. Pages are appended with addItems or wiped with clearItems. onBindViewHolder picks the
 * text, icon and row click from the type: comment and like rows open PostActivity for the track
 * and user, and every other type is shown as a new follower and opens that user's profile. The
 * title is HTML whose font tags colour the user's name with the theme's secondary colour, and
 * tapping the avatar always opens the user's profile.
 */
package com.braririx.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.ContextCompat;

import com.braririx.android.R;
import com.braririx.android.analytics.ImageLoader;
import com.braririx.android.model.NotificationList;
import com.braririx.android.model.Track;
import com.braririx.android.model.User;
import com.braririx.android.ui.activity.PostActivity;
import com.braririx.android.ui.activity.ProfileActivity;
import com.braririx.android.ui.view.listener.ClickAction;
import com.braririx.android.ui.view.ProfilePicImageView;
import com.braririx.android.util.TimeFormatter;

public class UserNotificationAdapter extends RecyclerView.Adapter<UserNotificationAdapter.NotificationViewHolder> {

    /**
     * Begins empty and changes only through addItems and clearItems, which also notify the view.
     */
    private final NotificationList items = new NotificationList();

    private final String highlightColor;

    /**
     * Masking with 0xFFFFFF drops the alpha byte, so an opaque colour 0xFF03DAC5 becomes
     * "#03DAC5"; %06X keeps leading zeros, as in 0xFF0000FF giving "#0000FF".
     */
    public UserNotificationAdapter(Activity activity) {
        // Hex color without alpha, used inside HTML font tags
        highlightColor = String.format("#%06X", 0xFFFFFF & ContextCompat.getColor(activity, R.color.colorSecondary));
    }

    @NonNull
    @Override
    public NotificationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new NotificationViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_notification, parent, false));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void addItems(NotificationList notifications) {

        if (notifications == null)
            return;

        // The old size is the first new index: 10 rows plus 4 notifications announces indices 10
        // to 13.
        int position = items.size();
        items.addAll(notifications);

        notifyItemRangeInserted(position, notifications.size());
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull NotificationViewHolder holder, int position) {
        final NotificationList.Notification notification = items.get(position);
        final Track track = notification.getTrack();
        final User user = notification.getUser();

        // The default picture first, so a reused row does not keep the previous user's.
        holder.avatar.setImageResource(holder.avatar.getDefaultImageRes());
        // The picture is fetched by user id, with setImage as the callback that receives it.
        ImageLoader.loadProfilePicture(holder.itemView.getContext(), user.getId(), holder.avatar::setImage);

        final Context context = holder.itemView.getContext();
        final String title;
        final ClickAction clickAction;
        final int iconRes;
        // Type strings other than "comment" and "like", including unknown ones, fall to the follow
        // case.
        switch (notification.getType()) {
            case "comment":
                // The opening font tag rides on the first-name argument and the closing tag on the
                // surname argument, so the colour spans whatever the string resource puts between
                // them; the track name and artist fill the remaining placeholders.
                title = context.getString(R.string.user_commented_post_title, "<font color='" + highlightColor + "'>" + user.getName(), user.getSurname() + "</font>", track.getName(), track.getArtist());
                iconRes = R.drawable.ic_comments;
                clickAction = new ClickAction() {
                    @Override
                    public void onClicked(View view) {
                        final Context c = view.getContext();
                        c.startActivity(new Intent(c, PostActivity.class)
                                .putExtra("com.braririx.android.data.bundle.EXTRA_TRACK", track)
                                .putExtra("com.braririx.android.data.bundle.EXTRA_USER", user));
                    }
                };
                break;
            case "like":
                title = context.getString(R.string.user_liked_post_title, "<font color='" + highlightColor + "'>" + user.getName(), user.getSurname() + "</font>", track.getName(), track.getArtist());
                iconRes = R.drawable.ic_like;
                clickAction = new ClickAction() {
                    @Override
                    public void onClicked(View view) {
                        final Context c = view.getContext();
                        c.startActivity(new Intent(c, PostActivity.class)
                                .putExtra("com.braririx.android.data.bundle.EXTRA_TRACK", track)
                                .putExtra("com.braririx.android.data.bundle.EXTRA_USER", user));
                    }
                };
                break;
            default:

                // Only the name pair is passed here, so a follow row never reads the track.
                title = context.getString(R.string.user_started_following_you, "<font color='" + highlightColor + "'>" + user.getName(), user.getSurname() + "</font>");
                iconRes = R.drawable.ic_people;
                clickAction = new ClickAction() {
                    @Override
                    public void onClicked(View view) {
                        view.getContext().startActivity(new Intent(context, ProfileActivity.class)
                                .putExtra("com.braririx.android.data.bundle.EXTRA_PROFILE_ID", user.getId()));
                    }
                };
                break;
        }

        // The timestamp is in seconds and is scaled to milliseconds: a timestamp 90 seconds before
        // now gives an elapsed value of 90000 passed to formatTimeAgo.
        final String time = TimeFormatter.formatTimeAgo(System.currentTimeMillis() - notification.getTimestamp() * 1000L).toString();

        // fromHtml turns the font tags into a coloured span instead of showing them as text.
        holder.titleText.setText(Html.fromHtml(title));
        holder.timeText.setText(time);
        holder.activityIcon.setImageResource(iconRes);
        // The avatar has its own listener, so a tap on it opens the profile rather than running
        // the row's action.
        holder.avatar.setOnClickListener(v -> context.startActivity(new Intent(context, ProfileActivity.class)
                .putExtra("com.braririx.android.data.bundle.EXTRA_PROFILE_ID", user.getId())));
        holder.itemView.setOnClickListener(clickAction);
    }

    static class NotificationViewHolder extends RecyclerView.ViewHolder {

        final ProfilePicImageView avatar;
        final TextView titleText;
        final TextView timeText;
        final ImageView activityIcon;

        public NotificationViewHolder(@NonNull View itemView) {
            super(itemView);

            avatar = itemView.findViewById(R.id.user_likes_item_image_view);
            titleText = itemView.findViewById(R.id.user_likes_item_title_text_view);
            timeText = itemView.findViewById(R.id.user_likes_item_time_text_view);
            activityIcon = itemView.findViewById(R.id.user_likes_item_activity_type_image_view);
        }
    }
}
