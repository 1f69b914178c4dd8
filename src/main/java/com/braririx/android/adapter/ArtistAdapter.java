/*
 * Shows a list of artists as pictures. Each row loads the artist's image URL through Glide, and a
 * tap opens ArtistActivity with that artist's id. The adapter keeps the caller's list by reference
 * and reads it on every count and bind, so a caller that changes it must notify the adapter
 * itself.
 */
package com.braririx.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.braririx.android.R;
import com.braririx.android.model.Artist;
import com.braririx.android.ui.activity.ArtistActivity;
import com.braririx.android.ui.view.ArtistPicImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Shows one picture per entry. Entries are Artist objects, and only their image URL and id are
 * read.
 */
public class ArtistAdapter extends RecyclerView.Adapter<ArtistAdapter.ArtistViewHolder> {
    /**
     * This is the caller's list, stored as given. getItemCount and onBindViewHolder both read it
     * directly.
     */
    private final ArrayList<Artist> artists;

    public ArtistAdapter(ArrayList<Artist> artists) {
        this.artists = artists;
    }

    @Override
    public int getItemCount() {
        return artists.size();
    }

    @Override
    public ArtistViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ArtistViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_profile_artists, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ArtistViewHolder holder, int position) {
        Artist artist = artists.get(position);
        // Glide.with(view) ties the request to this view. A new load into the same view replaces
        // any earlier one, so a recycled row ends up showing the picture for its current artist.
        Glide.with(holder.artistImageView)
                .load(artist.getImageUrl())
                   .into(holder.artistImageView);

        // The lambda captures the artist bound at this position. Each bind sets a fresh listener,
        // so a recycled row never opens the artist it showed before.
        holder.itemView.setOnClickListener(view -> {
            Context context = holder.itemView.getContext();
            // The id goes under the EXTRA_ARTIST_ID key, and ArtistActivity reads it from there.
            context.startActivity(new Intent(context, ArtistActivity.class)
                    .putExtra("com.braririx.android.data.bundle.EXTRA_ARTIST_ID", artist.getId()));
        });
    }

    static class ArtistViewHolder extends RecyclerView.ViewHolder {
        final ArtistPicImageView artistImageView;

        ArtistViewHolder(@NonNull View view) {
            super(view);
            artistImageView = view.findViewById(R.id.item_profile_artist_image_view);
        }
    }
}
