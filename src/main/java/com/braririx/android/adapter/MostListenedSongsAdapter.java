/*
 * Shows a user's most-listened tracks as artwork tiles. A tap opens PostActivity with the track
 * and the user. The adapter keeps the caller's list by reference and reads it on every count and
 * bind.
 */
package com.braririx.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.braririx.android.R;
import com.braririx.android.model.Track;
import com.braririx.android.model.User;
import com.braririx.android.ui.activity.PostActivity;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class MostListenedSongsAdapter extends RecyclerView.Adapter<MostListenedSongsAdapter.MostListenedSongViewHolder> {
    /**
     * This is the caller's list, stored as given. A caller that changes it must notify the adapter
     * itself.
     */
    private final ArrayList<Track> tracks;
    /**
     * The same user is sent with every track's post screen.
     */
    private final User user;

    public MostListenedSongsAdapter(User user, ArrayList<Track> tracks) {
        this.user = user;
        this.tracks = tracks;
    }

    @Override
    public int getItemCount() {
        return tracks.size();
    }

    @Override
    public MostListenedSongViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MostListenedSongViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_profile_most_listened_songs, parent, false));
    }

    @Override
    public void onBindViewHolder(MostListenedSongViewHolder holder, int position) {
        // The track is chosen by the holder's adapter position rather than the position argument.
        Track track = tracks.get(holder.getAdapterPosition());
        // The default picture is set before the Glide request, so a recycled tile shows it instead
        // of the previous track's artwork until the new image loads.
        holder.artworkImageView.setImageResource(R.drawable.default_artist_pic);
        Glide.with(holder.artworkImageView).load(track.getArtworkUrl()).into(holder.artworkImageView);
        // The lambda captures this bind's track. Each bind replaces the listener, so a tap opens
        // the track the tile now shows.
        holder.itemView.setOnClickListener(v -> {
            Context context = v.getContext();
            context.startActivity(new Intent(context, PostActivity.class)
                    .putExtra("com.braririx.android.data.bundle.EXTRA_TRACK", track)
                    .putExtra("com.braririx.android.data.bundle.EXTRA_USER", user));
        });
    }

    static class MostListenedSongViewHolder extends RecyclerView.ViewHolder {
        final ImageView artworkImageView;

        MostListenedSongViewHolder(@NonNull View v) {
            super(v);
            artworkImageView = v.findViewById(R.id.item_profile_most_listened_songs_artwork_image_view);
        }
    }
}
