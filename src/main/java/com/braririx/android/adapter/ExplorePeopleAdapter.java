/*
 * Binds a list of people, each row showing a profile picture, full name and username, and
 * reporting taps through a callback. The list is supplied by the caller and never changed here.
 */
package com.braririx.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.braririx.android.R;
import com.braririx.android.callback.Callback;
import com.braririx.android.model.User;
import com.braririx.android.analytics.ImageLoader;
import com.braririx.android.ui.view.ProfilePicImageView;

import java.util.ArrayList;

public class ExplorePeopleAdapter extends RecyclerView.Adapter<ExplorePeopleAdapter.PersonViewHolder> {

    /**
     * Holds the same list reference the caller passed in, so later changes to that list are seen
     * on the next bind or count.
     */
    private final ArrayList<User> people;
    private final Callback<User> clickListener;
    /**
     * Used here only to resolve the name text color.
     */
    private final Activity activity;

    public ExplorePeopleAdapter(Activity activity, ArrayList<User> people, Callback<User> clickListener) {
        this.activity = activity;
        this.people = people;
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return people.size();
    }

    @Override
    public void onBindViewHolder(@NonNull PersonViewHolder holder, int position) {

        final User user = people.get(position);

        // The default picture is set first so a recycled row does not keep the previous person's
        // image while the new one loads.
        holder.profilePicView.setImageDrawable(holder.itemView.getContext().getDrawable(R.drawable.default_profile_pic));
        ImageLoader.loadProfilePicture(holder.itemView.getContext(), user.getId(), bitmap -> {
            holder.profilePicView.setImage(bitmap);
        });

        // Name and surname joined by one space, for example "Ada" and "Lee" gives "Ada Lee".
        holder.nameTextView.setText(user.getName() + " " + user.getSurname());

        holder.nameTextView.setTextColor(ContextCompat.getColor(activity, R.color.colorSecondary));
        holder.descriptionTextView.setText("@" + user.getUsername());

        // Handle click
        holder.itemView.setOnClickListener(v -> {
            // The user captured at bind time is passed back, not a position.
            clickListener.onResult(user);
        });
    }

    @NonNull
    @Override
    public PersonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PersonViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_feed_people, parent, false));
    }

    static class PersonViewHolder extends RecyclerView.ViewHolder {

        final ProfilePicImageView profilePicView;
        final TextView nameTextView;
        final TextView descriptionTextView;

        public PersonViewHolder(View itemView) {
            super(itemView);
            profilePicView = itemView.findViewById(R.id.item_feed_people_profile_pic_image_view);
            nameTextView = itemView.findViewById(R.id.item_feed_people_title_text_view);
            descriptionTextView = itemView.findViewById(R.id.item_feed_people_description_text_view);
        }

    }

}
