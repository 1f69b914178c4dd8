/*
 * Feeds a vertical RecyclerView with track groups, one row per group. An EmptyTrackGroup becomes
 * an intro row with a random background and a people-search button; any other group becomes a user
 * row with the owner's name, handle, picture and a horizontal list of the group's songs.
 * getItemViewType picks the type, onCreateViewHolder inflates the layout for it and
 * onBindViewHolder fills the matching views. All of these read the same items list, which only
 * addItems and clearItems change.
 */
package com.braririx.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;
import androidx.recyclerview.widget.PagerSnapHelper;

import com.braririx.android.R;
import com.braririx.android.analytics.ImageLoader;
import com.braririx.android.model.EmptyTrackGroup;
import com.braririx.android.model.GroupList;
import com.braririx.android.model.TrackGroup;
import com.braririx.android.model.User;
import com.braririx.android.ui.activity.HomeActivity;
import com.braririx.android.ui.activity.ProfileActivity;
import com.braririx.android.ui.activity.SearchActivity;
import com.braririx.android.ui.activity.base.BaseActivity;
import com.braririx.android.ui.view.ProfilePicImageView;
import com.braririx.android.ui.view.viewindicator.RecyclerViewIndicator;
import com.braririx.android.util.DimensionUtils;
import com.braririx.android.util.SystemBars;

import java.util.ArrayList;
import java.util.Random;

public class HomeFeedAdapter2 extends RecyclerView.Adapter<HomeFeedAdapter2.ViewHolder> {

    final private BaseActivity
            activity;

    private GroupList
            items = new GroupList();

    public HomeFeedAdapter2(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Picks one of four drawables named intro_post_1 to intro_post_4. nextInt(4) gives 0 to 3 and
     * the +1 shifts it, so a draw of 2 looks up "intro_post_3". getIdentifier returns 0 when no
     * drawable has that name. A new pick is made on every bind, so a rebound intro row can change
     * its picture.
     */
    private int randomIntroImageId(Context context) {
        Random random = new Random();
        int result = random.nextInt(4) + 1;
        String name = "intro_post_" + result;

        Resources resources = context.getResources();

        return resources.getIdentifier(name, "drawable", context.getPackageName());
    }

    @Override
    public void onBindViewHolder(final HomeFeedAdapter2.ViewHolder holder, int position) {
        final TrackGroup trackGroup = items.get(position);

        {
            // This runs for both row types, so both layouts need a header wrapper whose parent is
            // a FrameLayout, or the cast fails. The margin is set, not added to: with dpToPx(24)
            // returning 72 and a 75 px status bar, the top margin is 147 px on every bind.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)holder.headerWrapper.getLayoutParams();
            layoutParams.topMargin = DimensionUtils.dpToPx(24) + SystemBars.getStatusBarHeight(activity);
            holder.headerWrapper.setLayoutParams(layoutParams);
        }

        switch (getItemViewType(position)) {
            case 0: { // Intro post
                holder.backgroundImage.setImageResource(randomIntroImageId(holder.itemView.getContext()));
                holder.searchPeopleButton.setOnClickListener(v -> {
                    // Only a HomeActivity host opens the search screen; under any other activity
                    // the button does nothing.
                    if (activity instanceof HomeActivity) {
                        activity.startActivity(
                            new Intent(activity, SearchActivity.class)
                                .putExtra("com.braririx.android.data.bundle.EXTRA_SEARCH_QUERY_TYPE", "user")
                        );
                    }
                });

                break;
            }
            case 1: { // User post
                holder.profilePic.setOnClickListener(v -> {
                    Context context = v.getContext();
                    context.startActivity(
                            new Intent(context, ProfileActivity.class)
                            .putExtra("com.braririx.android.data.bundle.EXTRA_PROFILE_ID", trackGroup.getOwner().getId())
                    );
                });

                String nameSurname = trackGroup.getOwner().getName() + " " + trackGroup.getOwner().getSurname();
                String username = "@" + trackGroup.getOwner().getUsername();

                holder.nameView.setText(nameSurname);
                holder.usernameView.setText(username);

                // The default picture first, so a reused row does not keep the previous owner's.
                holder.profilePic.setImageResource(holder.profilePic.getDefaultImageRes());
                ImageLoader.loadProfilePicture(
                        holder.itemView.getContext(),
                        trackGroup.getOwner().getId(),
                        holder.profilePic::setImage
                );

                // A new inner adapter is built on every bind, so a recycled row never shows the
                // songs of the group it held before.
                HomeFeedAdapter feedAdapter = new HomeFeedAdapter(trackGroup);

                feedAdapter.setHasStableIds(true);
                holder.recyclerView.setAdapter(feedAdapter);
                holder.recyclerView.setLayoutManager(new LinearLayoutManager(holder.itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));

                // One song or none hides the indicator and adds no paging. Two or more show the
                // indicator, reset it to the first page and snap the list one song at a time.
                boolean multiple = trackGroup.getSongs().size() > 1;

                if (multiple) {
                    holder.scrollIndicator.setVisibility(View.VISIBLE);
                    holder.scrollIndicator.setRecyclerView(holder.recyclerView);
                    holder.scrollIndicator.setCurrentPosition(0);

                    SnapHelper snapHelper = new PagerSnapHelper();

                    // attachToRecyclerView throws if the list already has a fling listener, which
                    // a recycled row keeps from an earlier bind's snap helper; clearing it first
                    // lets the new helper attach.
                    holder.recyclerView.setOnFlingListener(null);
                    snapHelper.attachToRecyclerView(holder.recyclerView);
                } else {
                    holder.scrollIndicator.setVisibility(View.GONE);
                }

                break;
            }
        }
    }

    @Override
    public HomeFeedAdapter2.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        // View type 1 inflates the user layout; every other value inflates the intro layout.
        return new HomeFeedAdapter2.ViewHolder(layoutInflater.inflate(viewType == 1 ? R.layout.item_home_feed : R.layout.item_home_feed_intro_post, parent, false));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The group is read before the type check. Two user rows with the same owner report the
        // same id.
        TrackGroup trackGroup = items.get(position);

        // All intro rows report NO_ID; user rows report their owner's id.
        return getItemViewType(position) == 0 ? RecyclerView.NO_ID : trackGroup.getOwner().getId();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) instanceof EmptyTrackGroup ? 0 : 1;
    }

    public void addItems(GroupList items) {
        // A null list is ignored. Otherwise the new groups are appended after the current ones and
        // every row is redrawn.
        if (items == null)
            return;

        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    public ArrayList<User> getUsers() {
        ArrayList<User> result = new ArrayList<>();

        // One entry per group, in list order, intro rows included, holding whatever getOwner
        // returns for them.
        for (TrackGroup group : items)
            result.add(group.getOwner());

        return result;
    }

    /**
     * Holds the views of both layouts. A lookup whose id the inflated layout lacks stays null, so
     * bind code touches only the fields of its own view type, plus headerWrapper, which both types
     * use.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        final ImageView
                backgroundImage;

        final Button
                searchPeopleButton;

        final View
                headerWrapper;

        final ProfilePicImageView
                profilePic;

        final RecyclerViewIndicator
                scrollIndicator;

        final TextView
                nameView,
                usernameView;

        public final RecyclerView
            recyclerView;

        public ViewHolder(View itemView) {
            super(itemView);

            backgroundImage = itemView.findViewById(R.id.home_feed_item_intro_background_image_view);
            searchPeopleButton = itemView.findViewById(R.id.home_feed_item_intro_search_people_button);
            headerWrapper = itemView.findViewById(R.id.home_feed_item_header_wrapper);
            recyclerView = itemView.findViewById(R.id.home_feed_item_recycler_view);
            profilePic = itemView.findViewById(R.id.home_feed_item_profile_pic);
            scrollIndicator = itemView.findViewById(R.id.home_feed_scroll_indicator);
            nameView = itemView.findViewById(R.id.home_feed_item_name_surname);
            usernameView = itemView.findViewById(R.id.home_feed_item_username);
        }
    }

}
