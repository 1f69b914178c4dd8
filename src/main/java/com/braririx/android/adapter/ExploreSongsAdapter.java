/*
 * Binds a list of suggested tracks, each drawn from its artwork. Glide loads the artwork, and only
 * when it arrives, or fails, does the callback take colors from it, fill the text, set the buttons
 * and show the content. A failed load is turned into a 1 by 1 blank bitmap so both outcomes go
 * through the same path. addSongs appends only tracks not already in the list and reports them as
 * one inserted range, and clear empties it. Each holder keeps its current Glide target so a rebind
 * can cancel the previous load.
 */
package com.braririx.android.adapter;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.kennyc.view.MultiStateView;
import com.braririx.android.R;
import com.braririx.android.analytics.AnalyticsLogger;
import com.braririx.android.model.Track;
import com.braririx.android.dialogs.SharePostDialogs;
import com.braririx.android.dialogs.SongPreviewDialog;
import com.braririx.android.util.BitmapUtils;
import com.braririx.android.util.DarkMode;
import com.braririx.android.util.StreamingIcons;
import com.braririx.android.ui.activity.OpenPlayerActivity;
import com.braririx.android.ui.activity.SearchActivity;
import com.braririx.android.ui.activity.base.BaseActivity;
import com.braririx.android.ui.view.listener.ClickAction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;

public class ExploreSongsAdapter extends RecyclerView.Adapter<ExploreSongsAdapter.SongViewHolder> {

    // Data
    private ArrayList<Track> songs = new ArrayList<>();
    private final BaseActivity activity;

    public ExploreSongsAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    @NonNull
    @Override
    public SongViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the activity's context rather than the parent's, so rows take the activity
        // theme.
        return new SongViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_explore_songs, parent, false));
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    /**
     * Null input is ignored. Only tracks already in the list are skipped, so duplicates within
     * newSongs are all added.
     */
    public void addSongs(ArrayList<Track> newSongs) {

        if (newSongs == null) {
            return;
        }

        // Captured before appending, so it marks the first inserted position.
        int startIndex = getItemCount();

        ArrayList<Track> songsToAdd = new ArrayList<>();

        for (Track song : newSongs) {
            if (!songs.contains(song)) {
                songsToAdd.add(song);
            }
        }

        songs.addAll(songsToAdd);

        // The range size can be 0 when every incoming track is already present.
        notifyItemRangeInserted(startIndex, songsToAdd.size());

    }

    public void clear() {
        songs.clear();
        // Every row is invalidated, because positions are no longer meaningful after the list is
        // emptied.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull SongViewHolder holder, int position) {

        final Track track = songs.get(position);

        // Cancels the earlier load first, so a late result for a previous track cannot repaint
        // this row.
        Glide.with(activity).clear(holder.artworkTarget);
        holder.backgroundImageView.setImageBitmap(null);
        // Text, colors and listeners are all set inside the load callback, with a blank picture
        // when the artwork fails. Until it runs, a recycled row keeps the previous track's values
        // hidden behind the loading state.
        holder.multiStateView.setViewState(MultiStateView.ViewState.LOADING);

        holder.artworkTarget = Glide.with(activity).asBitmap().load(track.getArtworkUrl()).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {

                // Extract colors
                i.a.a palette = new i.a.a(activity, resource);
                // These three values feed the scrim and margin tint, the title color and the
                // artist color below.
                int backgroundColor = palette.g();
                int titleColor = palette.i();
                int artistColor = palette.j();

                // Update background
                // The bitmap is darkened before display, and only when the palette check and dark
                // mode both hold.
                if (palette.o() && DarkMode.isDarkMode(activity)) {
                    // The darkened copy replaces resource, so only the darkened bitmap is
                    // displayed.
                    resource = BitmapUtils.applyDarkFilter(resource);
                }
                holder.backgroundImageView.setImageBitmap(resource);

                // Update bottom margin background
                holder.bottomScrimView.setImageTintList(ColorStateList.valueOf(backgroundColor));
                holder.bottomScrimView.setAlpha(1.0f);
                holder.bottomMarginView.setImageTintList(ColorStateList.valueOf(backgroundColor));
                holder.bottomMarginView.setAlpha(1.0f);

                // Update title
                holder.titleTextView.setText(track.getName());
                holder.titleTextView.setTextColor(titleColor);

                // Update artist
                holder.artistTextView.setText(track.getArtist());
                holder.artistTextView.setTextColor(artistColor);
                // Replaced on each callback, so a recycled row never keeps the previous track's
                // action.
                holder.artistTextView.setOnClickListener(new ClickAction() {
                    @Override
                    public void onClicked(View view) {
                        // A search opens only when the artist text has no comma. "Artist A" opens
                        // an artist search, while "Artist A, Artist B" does nothing when tapped.
                        if (!track.getArtist().contains(",")) {
                            activity.startActivity(new Intent(activity, SearchActivity.class)
                                    .putExtra("com.braririx.android.data.bundle.EXTRA_SEARCH_QUERY", track.getArtist())
                                    .putExtra("com.braririx.android.data.bundle.EXTRA_SEARCH_QUERY_TYPE", "artist"));
                        }
                    }
                });

                // Handle preview button display status
                if (!TextUtils.isEmpty(track.getPreviewUrl()) && !track.getPreviewUrl().equals("null")) {

                    // Shown for any preview URL that is not null, not empty and not the literal
                    // text "null".
                    holder.previewImageView.setVisibility(View.VISIBLE);

                    // Handle preview action
                    ClickAction previewClickAction = new ClickAction() {
                        @Override
                        public void onClicked(View view) {
                            // The button fades out over 200 ms while the dialog is open and fades
                            // back in when it is dismissed.
                            holder.previewImageView.animate().alpha(0.0f).setDuration(200).start();
                            SongPreviewDialog.SongPreviewDialogFragment songPreviewDialog = SongPreviewDialog.show(activity, track, true);
                            songPreviewDialog.setOnDismissCallback(dialog -> holder.previewImageView.animate().alpha(1.0f).setDuration(200).start());
                        }
                    };
                    // Set click listeners
                    holder.previewImageView.setOnClickListener(previewClickAction);
                } else {
                    // Hidden for null, empty or "null" preview URLs, so a recycled row does not
                    // keep the previous track's button.
                    holder.previewImageView.setVisibility(View.GONE);
                }

                // Handle share button click
                holder.shareButton.setOnClickListener(new ClickAction() {
                    @Override
                    public void onClicked(View view) {
                        SharePostDialogs.show(activity, track);
                    }
                });

                // Handle play button click
                holder.playButton.setIconResource(StreamingIcons.getStreamingServiceIcon(activity));
                holder.playButton.setOnClickListener(new ClickAction() {
                    @Override
                    public void onClicked(View view) {
                        activity.startActivity(new Intent(activity, OpenPlayerActivity.class)
                                .putExtra("com.braririx.android.data.bundle.EXTRA_TRACK", track));
                        // Logged after the player activity is started.
                        AnalyticsLogger.logViewItem(activity, "Suggested song event", "Opening in player");
                    }
                });

                // Update view
                holder.multiStateView.setViewState(MultiStateView.ViewState.CONTENT);

            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                // createBitmap returns a 1 by 1 ARGB_8888 bitmap with every pixel zero, which is
                // fully transparent. Passing it to onResourceReady with a null transition fills
                // the text, buttons and colors exactly as a successful load would.
                onResourceReady(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), null);
            }
        });
    }

    static class SongViewHolder extends RecyclerView.ViewHolder {

        final MultiStateView multiStateView;
        final ImageView backgroundImageView;
        final ImageView bottomScrimView;
        final ImageView bottomMarginView;
        final TextView titleTextView;
        final TextView artistTextView;
        final MaterialButton shareButton;
        final ImageView previewImageView;
        final MaterialButton playButton;
        /**
         * Not final, because each bind stores the new Glide target here for the next clear.
         */
        SimpleTarget<Bitmap> artworkTarget;

        public SongViewHolder(View itemView) {

            super(itemView);

            multiStateView = itemView.findViewById(R.id.item_explore_track_multi_state_view);
            backgroundImageView = itemView.findViewById(R.id.item_explore_track_background_image_view);
            bottomScrimView = itemView.findViewById(R.id.item_explore_track_bottom_scrim);
            bottomMarginView = itemView.findViewById(R.id.item_explore_track_bottom_margin_view);
            titleTextView = itemView.findViewById(R.id.item_explore_track_title_text_view);
            artistTextView = itemView.findViewById(R.id.item_explore_track_artist_text_view);
            shareButton = itemView.findViewById(R.id.item_explore_track_share_material_button);
            previewImageView = itemView.findViewById(R.id.item_explore_track_preview_image_view);
            playButton = itemView.findViewById(R.id.item_explore_track_play_material_button);

        }

    }

}
