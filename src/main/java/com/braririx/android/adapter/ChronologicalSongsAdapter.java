/*
 * Lists a user's shared tracks in the order they were added. Each row shows artwork, title, artist
 * and listener count, and a tap opens PostActivity with the track and the user. When the list
 * belongs to the signed-in user, the overflow button offers "stop sharing". That choice removes
 * the row at once and then deletes the post in the background with DeletePostTask. The list starts
 * empty and changes only through addTracks, clearTracks and those removals. After a successful
 * delete leaves no rows, the empty listener is called.
 */
package com.braririx.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.braririx.android.R;
import com.braririx.android.callback.Callback;
import com.braririx.android.api.task.DeletePostTask;
import com.braririx.android.data.prefs.PrefsStore;
import com.braririx.android.model.Track;
import com.braririx.android.model.User;
import com.braririx.android.ui.activity.PostActivity;
import com.braririx.android.util.CountFormatter;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class ChronologicalSongsAdapter extends RecyclerView.Adapter<ChronologicalSongsAdapter.ChronologicalSongViewHolder> {

    /**
     * The adapter owns this list, but getTracks hands out this same object. Changes made through
     * that reference skip the notify calls.
     */
    private final ArrayList<Track> tracks = new ArrayList<>();
    /**
     * The user may be null. Then onBindViewHolder leaves the overflow button's visibility as the
     * layout or an earlier bind set it.
     */
    private final User user;
    /**
     * Called with null once a delete succeeds and the list is empty. It may be null, which the
     * callback checks.
     */
    private final Callback<Void> emptyListener;

    public ChronologicalSongsAdapter(User user, Callback<Void> emptyListener) {
        this.user = user;
        this.emptyListener = emptyListener;
    }

    @Override
    public ChronologicalSongViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChronologicalSongViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_profile_chronological_order_songs, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ChronologicalSongViewHolder holder, int position) {
        Track track = tracks.get(position);

        // The menu is built on each tap. Its single item is matched by its localized title when
        // clicked.
        holder.moreImageView.setOnClickListener(v -> {
            PopupMenu menu = new PopupMenu(v.getContext(), v);
            menu.getMenu().add(R.string.stop_sharing);
            menu.setOnMenuItemClickListener(item -> {
                if (item.getTitle().equals(v.getContext().getString(R.string.stop_sharing))) {
                    // The position is read at click time, not from the bind's position argument.
                    // Earlier removals shift rows, so the bound position may be out of date by
                    // now.
                    int pos = holder.getAdapterPosition();
                    // A second menu on a row already removed finds no position.
                    if (pos == RecyclerView.NO_POSITION) return true;
                    // The row is dropped before the request runs. The task's callback only checks
                    // for emptiness and never puts the row back.
                    tracks.remove(pos);
                    notifyItemRemoved(pos);

                    // The track and its post id were captured at bind time, so the request targets
                    // the row that was tapped even after positions shift.
                    new DeletePostTask(v.getContext(), track.getPostId(), success -> {
                        // getItemCount is read when the callback runs. Removals made while the
                        // request was in flight count too, so only the last successful delete that
                        // finds zero rows reports empty.
                        if (success && getItemCount() == 0 && emptyListener != null) {
                            emptyListener.onResult(null);
                        }
                    }).execute();
                }
                return true;
            });
            menu.show();
        });

        // The overflow button shows only when the list's user id equals the stored "user_id".
        // Integer.parseInt throws if that stored value is not a decimal integer.
        if (user != null) {
            holder.moreImageView.setVisibility(user.getId() ==
                    Integer.parseInt(PrefsStore.getInstance().getString(holder.itemView.getContext(), "user_id"))
                    ? View.VISIBLE : View.GONE);
        }
        holder.titleView.setText(track.getName());
        holder.artistView.setText(track.getArtist());
        // A count of zero hides the view. A count of 1 gives "1 play", and 2 gives "2 plays", with
        // the number passed through CountFormatter and the word lowercased.
        if (track.getNumUsersListened() > 0) {
            holder.playsView.setText(CountFormatter.formatCount(track.getNumUsersListened()) + " " + holder.itemView.getContext().getString((track.getNumUsersListened() == 1) ? R.string.play : R.string.plays).toLowerCase());
            holder.playsView.setVisibility(View.VISIBLE);
        } else {
            holder.playsView.setVisibility(View.GONE);
        }
        Glide.with(holder.albumImageView)
                .load(track.getArtworkUrl())
                .into(holder.albumImageView);

        // The track and the user go to PostActivity under the EXTRA_TRACK and EXTRA_USER keys.
        holder.itemView.setOnClickListener(v -> {
            Context context = v.getContext();
            context.startActivity(new Intent(context, PostActivity.class)
                    .putExtra("com.braririx.android.data.bundle.EXTRA_TRACK", track)
                    .putExtra("com.braririx.android.data.bundle.EXTRA_USER", user));
        });
    }

    @Override
    public int getItemCount() {
        return tracks.size();
    }

    /**
     * A null argument is ignored. New tracks are appended after the existing ones, and size is
     * captured before addAll so it marks the index where they begin.
     */
    public void addTracks(ArrayList<Track> newTracks) {
        if (newTracks == null) return;
        final int size = tracks.size();
        tracks.addAll(newTracks);
        notifyItemInserted(size);
    }

    /**
     * Clearing triggers a full redraw, not per-item notifications.
     */
    public void clearTracks() {
        tracks.clear();
        notifyDataSetChanged();
    }

    /**
     * This returns the live list, not a copy.
     */
    public ArrayList<Track> getTracks() {
        return tracks;
    }

    static class ChronologicalSongViewHolder extends RecyclerView.ViewHolder {
        final ImageView albumImageView;
        final TextView titleView;
        final TextView artistView;
        final TextView playsView;
        final ImageView moreImageView;

        public ChronologicalSongViewHolder(@NonNull View v) {
            super(v);
            albumImageView = v.findViewById(R.id.profile_chronological_order_songs_item_album_image_view);
            titleView = v.findViewById(R.id.profile_chronological_order_songs_item_title_text_view);
            artistView = v.findViewById(R.id.profile_chronological_order_songs_item_artist_text_view);
            playsView = v.findViewById(R.id.profile_chronological_order_songs_item_plays_text_view);
            moreImageView = v.findViewById(R.id.profile_chronological_order_songs_more_image);
        }
    }
}
