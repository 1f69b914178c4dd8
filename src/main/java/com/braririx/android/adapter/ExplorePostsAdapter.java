/*
 * Binds a list of posts, each showing the owner, the post's first track and the artwork behind it.
 * Every row stays in the loading state until Glide either delivers the artwork or fails. Taps on
 * the owner header open a profile, and taps on the track card open the post with the track and
 * user. addPosts appends only posts not already in the list and reports them as one inserted
 * range, and clear empties it.
 */
package com.braririx.android.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.kennyc.view.MultiStateView;
import com.braririx.android.R;
import com.braririx.android.analytics.ImageLoader;
import com.braririx.android.model.GroupList;
import com.braririx.android.model.TrackGroup;
import com.braririx.android.model.Track;
import com.braririx.android.model.User;
import com.braririx.android.util.CountFormatter;
import com.braririx.android.ui.activity.PostActivity;
import com.braririx.android.ui.activity.ProfileActivity;
import com.braririx.android.ui.activity.base.BaseActivity;
import com.braririx.android.ui.view.ProfilePicImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;

public class ExplorePostsAdapter extends RecyclerView.Adapter<ExplorePostsAdapter.PostViewHolder> {

    /**
     * Created empty and never replaced; only its contents change through addPosts and clear.
     */
    private final GroupList posts = new GroupList();
    private final BaseActivity activity;

    public ExplorePostsAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBindViewHolder(@NonNull final PostViewHolder holder, int position) {

        // Every post must have at least one song. An empty list throws IndexOutOfBoundsException.
        final Track track = posts.get(position).getSongs().get(0);
        // The owner comes from the same post as the track, so both intents below refer to one
        // post.
        final User user = posts.get(position).getOwner();

        // Reset to the default picture before the async load, so a recycled row does not show the
        // previous owner.
        holder.profilePicView.setImageDrawable(activity.getDrawable(R.drawable.default_profile_pic));
        ImageLoader.loadProfilePicture(activity, user.getId(), bitmap -> {
            holder.profilePicView.setImage(bitmap);
        });

        // Click listeners
        holder.headerUserContainer.setOnClickListener(v -> activity.startActivity(
                new Intent(activity, ProfileActivity.class)
                        .putExtra("com.braririx.android.data.bundle.EXTRA_PROFILE_ID", user.getId())));
        // Passes the track and user captured for this position, not whatever the holder shows
        // later.
        holder.trackCardView.setOnClickListener(v -> activity.startActivity(
                new Intent(activity, PostActivity.class)
                        .putExtra("com.braririx.android.data.bundle.EXTRA_TRACK", track)
                        .putExtra("com.braririx.android.data.bundle.EXTRA_USER", user)));

        // Set text
        holder.nameTextView.setText(user.getName() + " " + user.getSurname());
        holder.usernameTextView.setText("@" + user.getUsername());
        holder.trackNameTextView.setText(track.getName());
        holder.trackArtistTextView.setText(track.getArtist());
        // The plural form is chosen for every count other than 1, so 0 gives the plural and 1
        // gives the singular. The resource text is lowercased with the default locale.
        String plays = CountFormatter.formatCount(track.getNumUsersListened()) + " " + holder.itemView.getContext().getString(track.getNumUsersListened() == 1 ? R.string.play : R.string.plays).toLowerCase();
        holder.trackPlaysTextView.setText(plays);

        // Show loading state until artwork drawn
        holder.multiStateView.setViewState(MultiStateView.ViewState.LOADING);

        // Clear artwork
        holder.backgroundImageView.setImageBitmap(null);
        holder.trackArtworkView.setImageBitmap(null);

        // Cancels the holder's previous load so a late result from an earlier post cannot
        // overwrite this row.
        Glide.with(activity).clear(holder.artworkTarget);
        // The row keeps showing loading until the artwork is drawn or has failed to load.
        holder.artworkTarget = Glide.with(activity).asBitmap().load(track.getArtworkUrl()).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                // Draw artwork
                holder.backgroundImageView.setImageBitmap(resource);
                holder.trackArtworkView.setImageBitmap(resource);

                // Update the view
                holder.multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                // On failure the row still leaves the loading state, with the two artwork views
                // left empty from the clear above.
                holder.multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
            }
        });
    }

    @NonNull
    @Override
    public PostViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PostViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_explore_posts, parent, false));
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    /**
     * Null input is ignored. Only posts already in the list are skipped, so duplicates within
     * newPosts are all added.
     */
    public void addPosts(GroupList newPosts) {

        if (newPosts == null) {
            return;
        }

        // Captured before appending, so it marks the first inserted position.
        int startIndex = getItemCount();

        ArrayList<TrackGroup> postsToAdd = new ArrayList<>();

        for (TrackGroup post : newPosts) {
            if (!posts.contains(post)) {
                postsToAdd.add(post);
            }
        }

        posts.addAll(postsToAdd);

        // The range size can be 0 when every incoming post is already present.
        notifyItemRangeInserted(startIndex, postsToAdd.size());

    }

    public void clear() {
        posts.clear();
        // Every row is invalidated, because positions are no longer meaningful after the list is
        // emptied.
        notifyDataSetChanged();
    }

    static class PostViewHolder extends RecyclerView.ViewHolder {

        final MultiStateView multiStateView;
        final ImageView backgroundImageView;
        final View headerUserContainer;
        final ProfilePicImageView profilePicView;
        final TextView nameTextView;
        final TextView usernameTextView;
        final MaterialCardView trackCardView;
        final ImageView trackArtworkView;
        final TextView trackNameTextView;
        final TextView trackArtistTextView;
        final TextView trackPlaysTextView;
        /**
         * Replaced on each bind so the next bind can clear the load in flight.
         */
        SimpleTarget<Bitmap> artworkTarget;

        public PostViewHolder(View itemView) {

            super(itemView);

            // The layout root must itself be a MultiStateView, or this cast throws
            // ClassCastException.
            multiStateView = (MultiStateView) itemView;
            backgroundImageView = itemView.findViewById(R.id.item_explore_posts_background_image_view);
            headerUserContainer = itemView.findViewById(R.id.item_explore_posts_header_user_container);
            profilePicView = itemView.findViewById(R.id.item_explore_posts_profile_pic_image_view);
            nameTextView = itemView.findViewById(R.id.item_explore_posts_name_surname_text_view);
            usernameTextView = itemView.findViewById(R.id.item_explore_posts_username_text_view);
            trackCardView = itemView.findViewById(R.id.item_explore_posts_track_card_view);
            trackArtworkView = itemView.findViewById(R.id.item_explore_posts_track_artwork_image_view);
            trackNameTextView = itemView.findViewById(R.id.item_explore_posts_track_name_text_view);
            trackArtistTextView = itemView.findViewById(R.id.item_explore_posts_track_artist_text_view);
            trackPlaysTextView = itemView.findViewById(R.id.item_explore_posts_track_plays_text_view);

        }

    }

}
