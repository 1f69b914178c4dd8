/*
 * Shows artist cards whose background, tints and text colors come from each artist's image, loaded
 * as a bitmap through Glide tied to the given activity. Each row stays in its loading state until
 * the image arrives or fails, and only then gets its texts, button and content state. The target
 * of a row's last load is kept on its holder and cleared on the next bind, so an earlier load that
 * finishes late does not paint a reused row. addArtists appends only artists not already held.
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

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.kennyc.view.MultiStateView;
import com.braririx.android.R;
import com.braririx.android.model.Artist;
import com.braririx.android.util.DarkMode;
import com.braririx.android.util.BitmapUtils;
import com.braririx.android.util.StringUtils;
import com.braririx.android.ui.activity.ArtistActivity;
import com.braririx.android.ui.activity.base.BaseActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;

public class ExploreArtistAdapter extends RecyclerView.Adapter<ExploreArtistAdapter.ExploreArtistViewHolder> {

    private ArrayList<Artist> artists = new ArrayList<>();
    /**
     * Used as Glide's lifecycle owner for loads and clears, and for the dark-mode check.
     */
    private BaseActivity activity;

    public ExploreArtistAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public ExploreArtistViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ExploreArtistViewHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_explore_artist, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        return artists.size();
    }

    /**
     * Skips artists already held, using List.contains and so Artist.equals. Two equal artists in
     * the same batch are both added, because each is checked only against the held list. Only the
     * new range is announced: with 6 held and 3 new, positions 6 to 8.
     */
    public void addArtists(ArrayList<Artist> artists) {
        if (artists == null) {
            return;
        }

        int positionStart = this.getItemCount();

        ArrayList<Artist> newArtists = new ArrayList<>();
        for (Artist artist: artists) {
            if (!this.artists.contains(artist)) {
                newArtists.add(artist);
            }
        }

        this.artists.addAll(newArtists);

        notifyItemRangeInserted(positionStart, newArtists.size());
    }

    public void clearArtists() {
        artists.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ExploreArtistViewHolder holder, int position) {
        final Artist artist = artists.get(position);

        // set loading view state
        holder.viewState.setViewState(MultiStateView.ViewState.LOADING);

        // Cancels the load started by this holder's previous bind before a new one begins.
        Glide
                .with(activity)
                .clear(holder.imageTarget);

        // The returned target is kept so the next bind of this holder can clear it.
        holder.imageTarget = Glide.with(activity).asBitmap().load(artist.getImageUrl()).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                // set background image
                i.a.a palette = new i.a.a(holder.itemView.getContext(), resource);
                int primaryColor = palette.g();
                int titleColor = palette.i();
                int subtitleColor = palette.j();

                // The darkened bitmap is the one displayed below.
                if (palette.o() && DarkMode.isDarkMode(activity)) {
                    resource = BitmapUtils.applyDarkFilter(resource);
                }

                holder.backgroundImage.setImageBitmap(resource);

                // set colors
                holder.bottomScrim.setImageTintList(ColorStateList.valueOf(primaryColor));
                // Full alpha is set on each bind, so both views are shown whatever alpha the
                // layout starts with.
                holder.bottomScrim.setAlpha(1.0f);

                holder.bottomMargin.setImageTintList(ColorStateList.valueOf(primaryColor));
                holder.bottomMargin.setAlpha(1.0f);

                // set texts
                holder.titleText.setText(artist.getName());
                holder.titleText.setTextColor(titleColor);

                String genres = artist.getGenres();
                // Empty or null genres hide the line. Otherwise each ", " separator becomes " • "
                // before capitalizeWords runs, so "pop, rock" first becomes "pop • rock".
                if (TextUtils.isEmpty(genres)) {
                    holder.genresText.setVisibility(View.GONE);
                } else {
                    holder.genresText.setVisibility(View.VISIBLE);
                    holder.genresText.setText(StringUtils.capitalizeWords(artist.getGenres().replace(", ", " • ")));
                    holder.genresText.setTextColor(subtitleColor);
                }

                // The button and the content state appear only after a bitmap arrives, or the blank
                // one given when the image fails.
                holder.viewButton.setVisibility(View.VISIBLE);
                holder.viewButton.setOnClickListener(view -> {
                    view.getContext().startActivity(new Intent(view.getContext(), ArtistActivity.class)
                            .putExtra("com.braririx.android.data.bundle.EXTRA_ARTIST_ID", artist.getId()));
                });

                // set content view state
                holder.viewState.setViewState(MultiStateView.ViewState.CONTENT);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                // A 1×1 ARGB_8888 bitmap starts fully transparent. A failed load therefore still
                // fills in texts, colors and the button through the same path, with a null
                // transition.
                onResourceReady(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), null);
            }
        });
    }

    static class ExploreArtistViewHolder extends RecyclerView.ViewHolder {

        final MultiStateView viewState;
        final ImageView backgroundImage;
        final ImageView bottomScrim;
        final ImageView bottomMargin;
        final TextView titleText;
        final TextView genresText;
        final MaterialButton viewButton;
        /**
         * The target of this holder's latest load, replaced on each bind.
         */
        SimpleTarget<Bitmap> imageTarget;

        public ExploreArtistViewHolder(View itemView) {
            super(itemView);

            viewState = itemView.findViewById(R.id.item_explore_artist_multi_state_view);
            backgroundImage = itemView.findViewById(R.id.item_explore_artist_background_image_view);
            bottomScrim = itemView.findViewById(R.id.item_explore_artist_bottom_scrim);
            bottomMargin = itemView.findViewById(R.id.item_explore_artist_bottom_margin_view);
            titleText = itemView.findViewById(R.id.item_explore_artist_title_text_view);
            genresText = itemView.findViewById(R.id.item_explore_artist_genres_text_view);
            viewButton = itemView.findViewById(R.id.item_explore_artist_view_material_button);
        }
    }
}
