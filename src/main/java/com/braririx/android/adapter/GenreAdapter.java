/*
 * Turns a list of Genre objects into chip rows for a RecyclerView: onCreateViewHolder inflates
 * item_genre and keeps its chip, and onBindViewHolder writes the genre's name into that chip,
 * adding the rounded share when it is positive.
 */
package com.braririx.android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.braririx.android.R;
import com.braririx.android.model.Genre;
import com.braririx.android.util.StringUtils;

import java.util.ArrayList;

/**
 * Shows each Genre as a chip, with its share as a percentage when there is one.
 */
public class GenreAdapter extends RecyclerView.Adapter<GenreAdapter.GenreViewHolder> {

    /**
     * Held by reference, not copied, so the caller's later edits show up only after the matching
     * notify call.
     */
    private final ArrayList<Genre> genres;

    public GenreAdapter(ArrayList<Genre> genres) {
        this.genres = genres;
    }

    @Override
    public int getItemCount() {
        return genres.size();
    }

    @Override
    public void onBindViewHolder(@NonNull GenreViewHolder holder, int position) {

        Genre genre = genres.get(position);

        // A share of 42.6 gives "Rock (43%)"; a share of 0 or below leaves just the name, so no
        // "(0%)" appears.
        final String title = genre.getShare() > 0 ?
                genre.getName() + " (" + Math.round(genre.getShare()) + "%)" : genre.getName();

        holder.chip.setText(StringUtils.capitalizeWords(title));
    }

    @NonNull
    @Override
    public GenreViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GenreViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_genre, parent, false));
    }

    static class GenreViewHolder extends RecyclerView.ViewHolder {

        final Chip chip;

        public GenreViewHolder(@NonNull View itemView) {
            super(itemView);
            chip = itemView.findViewById(R.id.genre_bubble_chip);
        }
    }
}
