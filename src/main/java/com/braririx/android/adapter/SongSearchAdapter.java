/*
 * Shows track search results by running the parent's bind and then overwriting the title, artist,
 * artwork and row click, so a tap opens SongPreviewDialog for that track.
 */
package com.braririx.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.braririx.android.R;
import com.braririx.android.dialogs.SongPreviewDialog;
import com.braririx.android.model.Track;

import com.bumptech.glide.Glide;

/**
 * Reuses the parent's holder and track list, then sets its own text, artwork and click for song
 * results.
 */
public class SongSearchAdapter extends ChronologicalSongsAdapter {

    public SongSearchAdapter() {
        super(null, null);
    }

    @Override
    public void onBindViewHolder(@NonNull ChronologicalSongViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        final Track item = getTracks().get(position);

        holder.titleView.setText(item.getName());
        holder.artistView.setText(item.getArtist());

        // The default picture goes first, so a recycled row shows it instead of the previous
        // track's art until Glide loads.
        holder.albumImageView.setImageResource(R.drawable.default_artist_pic);
        Glide.with(holder.albumImageView).load(item.getArtworkUrl()).into(holder.albumImageView);

        holder.itemView.setOnClickListener(v -> {
            InputMethodManager inputMethodManager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null)
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

            // The cast needs the row's context to be an AppCompatActivity.
            SongPreviewDialog.show((AppCompatActivity) v.getContext(), item, false);
        });
    }
}
