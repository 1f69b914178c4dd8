/*
 * Lists users by full name, @username and profile picture, and a tap opens ProfileActivity with
 * that user's id. The list starts empty, grows through addUsers and empties through clearUsers,
 * and both follow with a full notifyDataSetChanged. Pictures arrive through ImageLoader's callback
 * after the default image is shown.
 */
package com.braririx.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.braririx.android.R;
import com.braririx.android.analytics.ImageLoader;
import com.braririx.android.model.User;
import com.braririx.android.ui.activity.ProfileActivity;
import com.braririx.android.ui.view.ProfilePicImageView;

import java.util.ArrayList;

public class UserAdapter extends RecyclerView.Adapter<UserAdapter.UserViewHolder> {

    /**
     * The adapter owns this list, and only addUsers and clearUsers change it.
     */
    private ArrayList<User> users = new ArrayList<>();

    @NonNull
    @Override
    public UserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new UserViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_user, parent, false));
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    /**
     * A null argument is ignored. New users are appended in order, duplicates included, and every
     * row is redrawn.
     */
    public void addUsers(ArrayList<User> newUsers) {
        if (newUsers == null) return;
        users.addAll(newUsers);
        notifyDataSetChanged();
    }

    public void clearUsers() {
        users.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull UserViewHolder holder, int position) {
        User user = users.get(holder.getAdapterPosition());
        // The name and surname are joined with one space, so "Ana" and "Ruiz" give "Ana Ruiz".
        final String name = user.getName() + " " + user.getSurname();
        final String username = "@" + user.getUsername();
        holder.nameView.setText(name);
        holder.usernameView.setText(username);

        // The row is reset to the view's default image first, so a recycled row does not keep the
        // previous user's picture while the new one loads.
        holder.profilePicView.setImageResource(holder.profilePicView.getDefaultImageRes());

        // The picture is fetched by user id. When it arrives, the method reference passes it to
        // setImage on this holder's view.
        ImageLoader.loadProfilePicture(holder.itemView.getContext(), user.getId(),
                holder.profilePicView::setImage);

        // The lambda captures this bind's user, and that user's id is sent to ProfileActivity
        // under EXTRA_PROFILE_ID.
        holder.itemView.setOnClickListener(view -> {
            Context context = view.getContext();
            context.startActivity(new Intent(context, ProfileActivity.class)
                    .putExtra("com.braririx.android.data.bundle.EXTRA_PROFILE_ID", user.getId()));
        });
    }

    static class UserViewHolder extends RecyclerView.ViewHolder {
        final ProfilePicImageView profilePicView;
        final TextView nameView;
        final TextView usernameView;

        UserViewHolder(@NonNull View v) {
            super(v);
            profilePicView = v.findViewById(R.id.search_user_item_profile_pic);
            nameView = v.findViewById(R.id.search_user_item_name_surname_text_view);
            usernameView = v.findViewById(R.id.search_user_item_username_text_view);
        }
    }
}
