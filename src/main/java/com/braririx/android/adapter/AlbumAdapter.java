/*
 * Shows albums as image rows, one per album, each loaded from its URL by Glide with a default
 * picture set first. setAlbums replaces the whole list after dropping repeated names and redraws
 * every row, and clearAlbums empties it. A tap on a row shows the album's name in a short toast.
 */
package com.braririx.android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.braririx.android.R;
import com.braririx.android.model.Album;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {

    private ArrayList<Album> albums = new ArrayList<>();

    /**
     * Builds a new list that keeps only the first album of each name, comparing names with
     * case-sensitive equals: names A, B, A give A, B. The passed list is only read, and the
     * adapter then holds the new list, so later changes to the caller's list do not reach it.
     */
    public void setAlbums(ArrayList<Album> albums) {
        ArrayList<Album> albumsTemp = new ArrayList<>();
        // check same albums
        for (Album a: albums) {
            boolean isSame = false;
            for (Album aFinal: albumsTemp) {
                if (aFinal.getName().equals(a.getName())) {
                    isSame = true;
                    break;
                }
            }
            if (!isSame) {
                albumsTemp.add(a);
            }
        }
        this.albums = albumsTemp;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    public void clearAlbums() {
        this.albums.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder holder, int position) {
        Album album = albums.get(position);

        // The default picture is set before the load so a reused row does not show the previous
        // album's image while Glide fetches.
        holder.imageView.setImageResource(R.drawable.default_artist_pic);
        Glide
                .with(holder.imageView)
                .load(album.getImageUrl())
                .into(holder.imageView);

        holder.itemView.setOnClickListener(view -> {
            Toast.makeText(view.getContext(), album.getName(), Toast.LENGTH_SHORT).show();
        });
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new AlbumViewHolder(LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.item_album, viewGroup, false));
    }

    static class AlbumViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;

        public AlbumViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.item_album_image_view);
        }
    }
}
