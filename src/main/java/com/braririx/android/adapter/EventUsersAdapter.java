/*
 * Shows up to three users' profile pictures from a list of ids. When there are more than three,
 * one text row after them counts the rest. Positions 0 to 2 use the picture layout and position 3
 * the count layout. getItemCount only reaches position 3 when a fourth id exists, so the counted
 * number is at least 1. A picture tap opens that user's profile.
 */
package com.braririx.android.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braririx.android.R;
import com.braririx.android.analytics.ImageLoader;
import com.braririx.android.ui.activity.ProfileActivity;
import com.braririx.android.ui.view.ProfilePicImageView;

import java.util.ArrayList;

public class EventUsersAdapter extends RecyclerView.Adapter<EventUsersAdapter.EventUserViewHolder> {

    private final ArrayList<Integer> userIds;

    /**
     * Keeps the passed list itself rather than a copy, so later changes to it show up on the next
     * redraw.
     */
    public EventUsersAdapter(ArrayList<Integer> userIds) {
        this.userIds = userIds;
    }

    @Override
    public int getItemCount() {
        // Three pictures at most, plus the "other users" row when there are more: 5 ids give 4
        // rows and 2 ids give 2.
        return userIds.size() > 3 ? 4 : userIds.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0, 1 and 2 give type 0; position 3 gives type 1.
        return position + 1 <= 3 ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(EventUserViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 0: {
                int userId = userIds.get(position);

                // set onClick
                holder.itemView.setOnClickListener(view -> {
                    view.getContext().startActivity(new Intent(view.getContext(), ProfileActivity.class)
                            .putExtra("com.braririx.android.data.bundle.EXTRA_PROFILE_ID", userId));
                });

                // load profile picture
                ImageLoader.loadProfilePicture(holder.itemView.getContext(), userId, bitmap -> {
                    holder.profilePic.setImage(bitmap);
                });
                break;
            }
            case 1: {
                // other users
                int otherUsers = userIds.size() - 3;
                // Exactly one extra user gets the singular string. Otherwise the count fills the
                // plural one: 5 ids leave 2.
                holder.nameText.setText(otherUsers == 1
                        ? holder.itemView.getContext().getString(R.string.event_one_other_user)
                        : holder.itemView.getContext().getString(R.string.event_other_users, otherUsers));
                break;
            }
        }
    }

    @Override
    public EventUserViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Type 0 inflates the picture layout, and any other type the count layout.
        return new EventUserViewHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate((viewType == 0)
                                ? R.layout.item_event_users_in_common
                                : R.layout.item_event_other_users_in_common,
                        viewGroup, false));
    }

    static class EventUserViewHolder extends RecyclerView.ViewHolder {

        final ProfilePicImageView profilePic;
        final TextView nameText;

        public EventUserViewHolder(View v) {
            super(v);

            profilePic = v.findViewById(R.id.item_event_other_users_image_view);
            nameText = v.findViewById(R.id.item_event_other_users_text_view);
        }
    }
}
