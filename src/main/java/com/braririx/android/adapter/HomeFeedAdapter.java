/*
 * Shows a feed of posts from one TrackGroup, one card per song, with every card attributed to the
 * group's owner. bind loads a row's artwork as a bitmap and passes it to class a, whose g, i and j
 * results become the background, primary and secondary colours. Inside that one Glide callback,
 * the row then sets its text, counts, tints and click handlers, and finally switches the
 * MultiStateView to CONTENT. A like tap calls toggleLike to send the request, flips the track's
 * like state and count locally, and runs bind again. Item ids are post ids.
 */
package com.braririx.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.kennyc.view.MultiStateView;
import com.braririx.android.R;
import com.braririx.android.api.task.LikeTask;
import com.braririx.android.data.cache.NotificationThrottle;
import com.braririx.android.data.prefs.PrefsStore;
import com.braririx.android.model.Track;
import com.braririx.android.model.TrackGroup;
import com.braririx.android.model.User;
import com.braririx.android.dialogs.SharePostDialogs;
import com.braririx.android.ui.activity.HomeActivity;
import com.braririx.android.ui.activity.LikersActivity;
import com.braririx.android.ui.activity.ListenersActivity;
import com.braririx.android.ui.activity.OpenPlayerActivity;
import com.braririx.android.ui.activity.PostActivity;
import com.braririx.android.ui.activity.SearchActivity;
import com.braririx.android.ui.view.listener.ClickAction;
import com.braririx.android.util.BitmapUtils;
import com.braririx.android.util.CountFormatter;
import com.braririx.android.util.DarkMode;
import com.braririx.android.util.TimeFormatter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import i.a.a;

public class HomeFeedAdapter extends RecyclerView.Adapter<HomeFeedAdapter.HomeFeedViewHolder> {

    /**
     * Supplies both the songs and their owner. Counts and binds read getSongs() each time, so
     * changes to that list need matching notify calls.
     */
    private final TrackGroup postSource;

    public HomeFeedAdapter(TrackGroup postSource) {
        this.postSource = postSource;
    }

    @Override
    public int getItemCount() {
        return postSource.getSongs().size();
    }

    @Override
    public HomeFeedViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new HomeFeedViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_home_feed_post, parent, false));
    }

    @Override
    public long getItemId(int position) {
        // The post id serves as the row's item id, so each song in the group is identified by its
        // post.
        return postSource.getSongs().get(position).getPostId();
    }

    @Override
    public void onBindViewHolder(@NonNull HomeFeedViewHolder holder, int position) {
        // Every row receives the group owner as its user, whichever song it shows.
        holder.bind(postSource.getSongs().get(position), postSource.getOwner());
    }

    /**
     * Holds the card's views and binds one track to them. The holder is public and static, so bind
     * can also be called on the holder itself.
     */
    public static class HomeFeedViewHolder extends RecyclerView.ViewHolder {
        final ImageView artworkBackgroundView;
        final ImageView shareImageView;
        final ImageView bottomScrimView;
        final ImageView bottomMarginView;
        final MultiStateView stateView;
        final TextView trackTitleView;
        final TextView artistView;
        final TextView timeView;
        final TextView likesCountView;
        final TextView commentsCountView;
        final TextView playsCountView;
        final ImageView likesImageView;
        final ImageView commentsImageView;
        final MaterialButton playOnPlayerButton;
        final MaterialCardView likesWrapper;
        final MaterialCardView commentsWrapper;
        final MaterialCardView shareWrapper;

        HomeFeedViewHolder(@NonNull View v) {
            super(v);
            stateView = v.findViewById(R.id.item_home_feed_post_multi_state_view);
            bottomScrimView = v.findViewById(R.id.item_home_feed_post_bottom_scrim_view);
            bottomMarginView = v.findViewById(R.id.item_feed_bottom_margin_view);
            artworkBackgroundView = v.findViewById(R.id.home_feed_item_artwork_background);
            shareImageView = v.findViewById(R.id.home_feed_item_share_image_view);
            playOnPlayerButton = v.findViewById(R.id.home_feed_item_play_on_player_button);
            trackTitleView = v.findViewById(R.id.home_feed_item_track_title);
            artistView = v.findViewById(R.id.home_feed_item_artist);
            timeView = v.findViewById(R.id.home_feed_item_time);
            likesImageView = v.findViewById(R.id.home_feed_item_likes_image_view);
            likesCountView = v.findViewById(R.id.home_feed_item_num_likes);
            commentsImageView = v.findViewById(R.id.home_feed_item_comments_image_view);
            commentsCountView = v.findViewById(R.id.home_feed_item_num_comments);
            playsCountView = v.findViewById(R.id.home_feed_item_num_plays);
            likesWrapper = v.findViewById(R.id.home_feed_item_likes_wrapper);
            commentsWrapper = v.findViewById(R.id.home_feed_item_comments_wrapper);
            shareWrapper = v.findViewById(R.id.home_feed_item_share_wrapper);
        }

        /**
         * Compares the given user's id with the stored "user_id". Integer.parseInt throws if that
         * stored value is not a decimal integer.
         */
        final boolean isCurrentUser(Context ctx, User user) {
            return user.getId() == Integer.parseInt(PrefsStore.getInstance().getString(ctx, "user_id"));
        }

        /**
         * Sends the like or unlike request for the post. The tapped view stays disabled until the
         * task's callback runs, whatever the result, so repeated taps can't queue overlapping
         * requests, even once the rebind has set its click listener again.
         */
        final void toggleLike(View v, Track track) {
            v.setEnabled(false);
            // This reads the state before the click handler flips it, so the request asks for the
            // new state. For example, a liked track gives mustLike false, which sends an unlike.
            final boolean mustLike = !track.isLikedByViewer();
            // The fourth argument is the result of NotificationThrottle's check for this post id,
            // and it is handed straight to LikeTask.
            new LikeTask(v.getContext(), track.getPostId(), mustLike,
                    NotificationThrottle.canSendLikeNotification(v.getContext(), track.getPostId()),
                    (success -> v.setEnabled(true)))
                    .execute();
        }

        /**
         * The track and the user are put as extras under EXTRA_TRACK and EXTRA_USER and sent to
         * PostActivity.
         */
        final void openPost(Context ctx, Track track, User user) {
            ctx.startActivity(new Intent(ctx, PostActivity.class)
                    .putExtra("com.braririx.android.data.bundle.EXTRA_TRACK", track)
                    .putExtra("com.braririx.android.data.bundle.EXTRA_USER", user));
        }

        @SuppressLint("ClickableViewAccessibility")
        public void bind(final Track track, final User user) {
            final Context ctx = itemView.getContext();
            // All text, colours, visibility and listeners are applied inside this callback, with a
            // blank picture when the artwork fails. They change only when it runs, and a reused row
            // keeps its previous content until then. A load for a track the row no longer shows
            // changes nothing.
            itemView.setTag(track);
            Glide.with(ctx).asBitmap().load(track.getArtworkUrl()).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap bmp, @Nullable Transition<? super Bitmap> transition) {
                            // The check is by object identity, so a different Track instance
                            // counts as stale even with the same post id. A rebind of the same
                            // object after a like passes.
                            if (itemView.getTag() != track) return;
                            a palette = new a(ctx, bmp);
                            int bg = palette.g();
                            int primary = palette.i();
                            int secondary = palette.j();
                            // The darkening applies only to the displayed bitmap, and only when
                            // o() is true and dark mode is on. The three colours were already
                            // taken from the unfiltered bitmap.
                            if (palette.o() && DarkMode.isDarkMode(ctx))
                                bmp = BitmapUtils.applyDarkFilter(bmp);
                            artworkBackgroundView.setImageBitmap(bmp);
                            artworkBackgroundView.setOnClickListener(new ClickAction() {
                                @Override
                                public void onClicked(View v) {
                                    openPost(v.getContext(), track, user);
                                }
                            });
                            // The scrim and bottom margin are tinted with the background colour
                            // and set to full opacity on every bind.
                            bottomScrimView.setImageTintList(ColorStateList.valueOf(bg));
                            bottomScrimView.setAlpha(1f);
                            bottomMarginView.setImageTintList(ColorStateList.valueOf(bg));
                            bottomMarginView.setAlpha(1f);
                            trackTitleView.setText(track.getName());
                            artistView.setText(track.getArtist());
                            timeView.setText(TimeFormatter.formatRelativeTime(itemView.getContext(), track.getListenTime()));
                            // Like counts show only on the signed-in user's own posts, and only
                            // when there is at least one like. For example, 1 gives "1 like", and
                            // larger counts use CountFormatter plus "likes". Only that branch sets
                            // the listener that opens the likers screen.
                            if (track.getLikes() != 0 && isCurrentUser(ctx, user)) {
                                String likesText = CountFormatter.formatCount(track.getLikes()) + " " + ctx.getString((track.getLikes() == 1) ?
                                        R.string.like : R.string.likes).toLowerCase();
                                likesCountView.setText(likesText);
                                likesCountView.setVisibility(View.VISIBLE);
                                likesCountView.setOnClickListener(new ClickAction() {
                                    @Override
                                    public void onClicked(View v) {
                                        ctx.startActivity(new Intent(v.getContext(), LikersActivity.class)
                                                .putExtra("com.braririx.android.data.bundle.EXTRA_POST_ID", track.getPostId()));
                                    }
                                });
                            } else likesCountView.setVisibility(View.GONE);
                            // Comments follow the same rule for every viewer: zero hides the view,
                            // 1 gives "1 comment", and more give "comments".
                            if (track.getComments() == 0) {
                                commentsCountView.setVisibility(View.GONE);
                            } else {
                                String commentsText = CountFormatter.formatCount(track.getComments()) + " " + ctx.getString((track.getComments() == 1) ?
                                        R.string.comment : R.string.comments).toLowerCase();
                                commentsCountView.setText(commentsText);
                                commentsCountView.setVisibility(View.VISIBLE);
                            }
                            // Listener counts likewise show for every viewer, with "play" for
                            // exactly one and "plays" otherwise.
                            if (track.getNumUsersListened() == 0) {
                                playsCountView.setVisibility(View.GONE);
                            } else {
                                String playsText = CountFormatter.formatCount(track.getNumUsersListened()) + " " + ctx.getString((track.getNumUsersListened() == 1) ?
                                        R.string.play : R.string.plays).toLowerCase();
                                playsCountView.setText(playsText);
                                playsCountView.setVisibility(View.VISIBLE);
                            }
                            // A click listener for the plays count is set only on the signed-in
                            // user's own posts. It opens ListenersActivity for the post with
                            // FLAG_ACTIVITY_NEW_TASK.
                            if (isCurrentUser(ctx, user)) {
                                View.OnClickListener listener = new ClickAction() {
                                    @Override
                                    public void onClicked(View v) {
                                        ctx.startActivity(new Intent(ctx, ListenersActivity.class)
                                                .putExtra("com.braririx.android.data.bundle.EXTRA_POST_ID", track.getPostId())
                                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                    }
                                };
                                playsCountView.setOnClickListener(listener);
                            }
                            // The title and icons use the primary colour, while the other text and
                            // the ripples use the secondary one.
                            trackTitleView.setTextColor(primary);
                            artistView.setTextColor(secondary);
                            timeView.setTextColor(secondary);
                            likesCountView.setTextColor(secondary);
                            commentsCountView.setTextColor(secondary);
                            playsCountView.setTextColor(secondary);
                            likesImageView.setImageTintList(ColorStateList.valueOf(primary));
                            likesWrapper.setRippleColor(ColorStateList.valueOf(secondary));
                            commentsImageView.setImageTintList(ColorStateList.valueOf(primary));
                            commentsWrapper.setRippleColor(ColorStateList.valueOf(secondary));
                            shareImageView.setImageTintList(ColorStateList.valueOf(primary));
                            shareWrapper.setRippleColor(ColorStateList.valueOf(secondary));
                            // An artist string containing a comma starts no search. For example,
                            // "A, B" is ignored, while "A" opens SearchActivity with query "A" and
                            // type "artist".
                            artistView.setOnClickListener(v -> {
                                if (!track.getArtist().contains(",")) {
                                    ctx.startActivity(new Intent(ctx, SearchActivity.class)
                                            .putExtra("com.braririx.android.data.bundle.EXTRA_SEARCH_QUERY", track.getArtist())
                                            .putExtra("com.braririx.android.data.bundle.EXTRA_SEARCH_QUERY_TYPE", "artist"));
                                }
                            });
                            // A filled or outlined like icon reflects the current local state,
                            // which the like handler below flips before rebinding.
                            likesImageView.setImageResource(track.isLikedByViewer() ? R.drawable.ic_like : R.drawable.ic_like_outline);
                            // One listener is shared by the comments count and the comments
                            // wrapper, and both open the post.
                            View.OnClickListener openPostClick = new ClickAction() {
                                @Override
                                public void onClicked(View v) {
                                    openPost(v.getContext(), track, user);
                                }
                            };
                            // The play button sends only the track, with no user, to
                            // OpenPlayerActivity.
                            playOnPlayerButton.setOnClickListener(new ClickAction() {
                                @Override
                                public void onClicked(View v) {
                                    v.getContext().startActivity(new Intent(v.getContext(), OpenPlayerActivity.class)
                                            .putExtra("com.braririx.android.data.bundle.EXTRA_TRACK", track));
                                }
                            });
                            commentsCountView.setOnClickListener(openPostClick);
                            commentsWrapper.setOnClickListener(openPostClick);
                            likesWrapper.setOnClickListener(new ClickAction() {
                                @Override
                                public void onClicked(View v) {
                                    // toggleLike reads the state first, so its request matches the
                                    // flip that follows. For example, liked with 5 likes becomes
                                    // unliked with 4, and an unlike is sent. The flip does not
                                    // wait for the task, and the task's callback only re-enables
                                    // the view.
                                    toggleLike(v, track);
                                    // Flip the local like state and count, then rebind
                                    if (track.likedByViewer) {
                                        track.likedByViewer = false;
                                        track.likes = track.likes - 1;
                                    } else {
                                        track.likedByViewer = true;
                                        track.likes = track.likes + 1;
                                    }
                                    // Rebinding reloads the artwork through Glide. The tag still
                                    // holds this same track, so the callback reapplies the new
                                    // count and icon.
                                    bind(track, user);
                                }
                            });
                            shareWrapper.setOnClickListener(new ClickAction() {
                                @Override
                                public void onClicked(View v) {
                                    // The share dialog opens only when the row's context is a
                                    // HomeActivity. In any other context the tap does nothing.
                                    if (ctx instanceof HomeActivity)
                                        SharePostDialogs.show((HomeActivity) ctx, track);
                                }
                            });
                            itemView.setOnClickListener(new ClickAction() {
                                @Override
                                public void onClicked(View view) {
                                    openPost(ctx, track, user);
                                }
                            });
                            // The state switches to CONTENT only after all views are filled.
                            stateView.setViewState(MultiStateView.ViewState.CONTENT);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            // A failed load falls back to a 1×1 ARGB_8888 bitmap, whose pixels are
                            // all zero. The same path then runs, with colours derived from that
                            // blank bitmap, so the row still reaches CONTENT.
                            onResourceReady(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), null);
                        }
                    });
        }
    }
}
