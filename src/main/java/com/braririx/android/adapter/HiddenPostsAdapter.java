/*
 * Lists hidden tracks and lets the user turn sharing back on for each one. Rows are appended with
 * addPosts or emptied with clearPosts, and the overflow menu on a row removes it from the list at
 * once, then runs DeletePostTask for that track in the background. When the task reports success
 * and the list is left empty, the optional callback is told, so the host can react to the empty
 * list.
 */
package com.braririx.android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.braririx.android.R;
import com.braririx.android.api.task.DeletePostTask;
import com.braririx.android.callback.Callback;
import com.braririx.android.model.Track;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class HiddenPostsAdapter extends RecyclerView.Adapter<HiddenPostsAdapter.HiddenPostViewHolder> {

    private final ArrayList<Track> hiddenPosts = new ArrayList<>();
    /**
     * May be null; it is checked before it is used.
     */
    private final Callback<Void> callback;

    public HiddenPostsAdapter(Callback<Void> callback) {
        this.callback = callback;
    }

    @Override
    public int getItemCount() {
        return hiddenPosts.size();
    }

    @Override
    public void onBindViewHolder(@NonNull HiddenPostViewHolder holder, int position) {
        final Track item = hiddenPosts.get(position);

        holder.moreButton.setOnClickListener(v -> {
            PopupMenu menu = new PopupMenu(v.getContext(), v);
            menu.getMenu().add(R.string.enable_sharing);

            menu.setOnMenuItemClickListener(popupItem -> {
                // The menu has one item, matched by its title text against the same string
                // resource it was added with.
                if (popupItem.getTitle().equals(v.getContext().getString(R.string.enable_sharing))) {
                    // The position is read at click time rather than taken from bind time, since
                    // earlier removals shift the rows.
                    final int adapterPosition = holder.getAdapterPosition();
                    // A second menu on a row already removed finds no position.
                    if (adapterPosition == RecyclerView.NO_POSITION) return true;

                    // The row is dropped before the task runs, so the list changes whatever the
                    // task's result turns out to be.
                    hiddenPosts.remove(adapterPosition);
                    notifyItemRemoved(adapterPosition);

                    // item was captured at bind time, so the track id stays that of the tapped
                    // row.
                    new DeletePostTask(v.getContext(), item.getTrackId(), success -> {
                        if (success && getItemCount() == 0 && callback != null) {
                            callback.onResult(null);
                        }
                    }).execute();
                }
                return true;
            });
            menu.show();
        });

        holder.titleText.setText(item.getName());
        holder.artistText.setText(item.getArtist());

        Glide.with(holder.albumImage).load(item.getArtworkUrl()).into(holder.albumImage);
    }

    @NonNull
    @Override
    public HiddenPostViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new HiddenPostViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hidden_posts, parent, false));
    }

    public void addPosts(ArrayList<Track> posts) {
        if (posts == null)
            return;

        // The old size is where the new rows start: with 5 rows and 3 posts added, rows 5 to 7 are
        // announced.
        int position = hiddenPosts.size();

        hiddenPosts.addAll(posts);

        notifyItemRangeInserted(position, posts.size());
    }

    public void clearPosts() {
        hiddenPosts.clear();
        notifyDataSetChanged();
    }

    static class HiddenPostViewHolder extends RecyclerView.ViewHolder {

        final ImageView albumImage;
        final TextView titleText;
        final TextView artistText;
        final ImageView moreButton;

        public HiddenPostViewHolder(@NonNull View v) {
            super(v);

            albumImage = v.findViewById(R.id.hidden_posts_item_album_image_view);
            titleText = v.findViewById(R.id.hidden_posts_item_title_text_view);
            artistText = v.findViewById(R.id.hidden_posts_item_artist_text_view);
            moreButton = v.findViewById(R.id.hidden_posts_more_image);
        }
    }
}
