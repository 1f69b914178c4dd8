/*
 * Lists artists with a name and a round profile picture, and opens the artist screen with the
 * artist's id when a row is tapped. addArtists appends batches to the held list and clearArtists
 * empties it. Rows are bound from that list by position.
 */
package com.braririx.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braririx.android.R;
import com.braririx.android.model.Artist;
import com.braririx.android.ui.activity.ArtistActivity;
import com.braririx.android.ui.view.ProfilePicImageView;

import com.braririx.android.analytics.ImageLoader;

import java.util.ArrayList;

public class ArtistAdapter2 extends RecyclerView.Adapter<ArtistAdapter2.ArtistViewHolder> {

    private ArrayList<Artist> artists = new ArrayList<>();

    @Override
    public ArtistViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ArtistViewHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_artist, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        return artists.size();
    }

    /**
     * Appends the batch after the held artists, so with 5 held the first new artist lands at
     * position 5. A null batch is ignored. addAll puts the batch's entries into the adapter's own
     * list, so the caller's list object is not kept.
     */
    public void addArtists(ArrayList<Artist> artists) {
        if (artists == null) {
            return;
        }

        int positionStart = this.artists.size();

        this.artists.addAll(artists);

        notifyItemInserted(positionStart);
    }

    public void clearArtists() {
        this.artists.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ArtistViewHolder holder, int position) {
        Artist artist = artists.get(position);

        holder.nameText.setText(artist.getName());

        // set image
        holder.profilePic.setImageResource(R.drawable.default_artist_pic);
        // The default picture stays until ImageLoader hands back a bitmap through the callback.
        ImageLoader.loadImage(holder.itemView.getContext(), artist.getImageUrl(), bitmap -> {
            holder.profilePic.setImage(bitmap);
        });

        // on click profile
        holder.itemView.setOnClickListener(view -> {
            // The row's own context starts the activity, and only the artist id is passed, under
            // the EXTRA_ARTIST_ID key.
            Context context = holder.itemView.getContext();
            context.startActivity(new Intent(context, ArtistActivity.class)
                    .putExtra("com.braririx.android.data.bundle.EXTRA_ARTIST_ID", artist.getId()));
        });
    }

    static class ArtistViewHolder extends RecyclerView.ViewHolder {

        final ProfilePicImageView profilePic;
        final TextView nameText;

        ArtistViewHolder(View itemView) {
            super(itemView);

            profilePic = itemView.findViewById(R.id.artist_item_profile_pic);
            nameText = itemView.findViewById(R.id.artist_item_name_text_view);
        }
    }
}
