/*
 * Shows the home feed as a vertical list of groups, snapping one item per fling, loaded page by
 * page through FeedTask and extended by an EndlessScrollListener. Page 1 is requested on setup and
 * on pull-to-refresh; later pages come from onLoadMore, which uses the listener's current page. A
 * chat-message local broadcast, plus onResume, recounts notifications and toggles the chats badge
 * on HomeActivity. Other callers can rebind one track inside a group, read the item count, or open
 * a people dialog that scrolls to a chosen user's group, with dialogShowing tracking whether that
 * dialog is open.
 */
package com.braririx.android.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.braririx.android.R;
import com.braririx.android.adapter.HomeFeedAdapter;
import com.braririx.android.adapter.HomeFeedAdapter2;
import com.braririx.android.api.task.FeedTask;
import com.braririx.android.data.cache.NotificationUtils;
import com.braririx.android.dialogs.FeedPeopleDialogs;
import com.braririx.android.model.EmptyTrackGroup;
import com.braririx.android.model.GroupList;
import com.braririx.android.model.Track;
import com.braririx.android.model.User;
import com.braririx.android.ui.activity.base.BaseActivity;
import com.braririx.android.ui.fragment.base.BaseFragment;
import com.braririx.android.util.DimensionUtils;
import com.braririx.android.ui.activity.HomeActivity;
import lib.list.recycler.paging.EndlessScrollListener;

import java.util.ArrayList;

public class FeedFragment extends BaseFragment {

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;

    /**
     * The same instance is handed to both the RecyclerView and the EndlessScrollListener.
     */
    private LinearLayoutManager layoutManager;

    private HomeFeedAdapter2 feedAdapter;
    private EndlessScrollListener scrollListener;

    /**
     * True from opening the people dialog until a user is picked or the dialog is dismissed; read
     * through isDialogShowing.
     */
    private boolean dialogShowing = false;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Skips the recount while the fragment is detached from its activity.
            if (!isDetached()) {
                updateBadge();
            }
        }
    };

    /**
     * Only applies when hosted in HomeActivity. A zero count calls hideChatsBadge, and any other
     * count shows the chats badge.
     */
    private void updateBadge() {
        NotificationUtils.countNotifications(getContext(), count -> {
            FragmentActivity activity = getActivity();
            if (activity instanceof HomeActivity) {
                HomeActivity homeActivity = (HomeActivity) activity;
                if (count == 0) {
                    homeActivity.hideChatsBadge();
                } else {
                    homeActivity.showChatsBadge();
                }
            }
        });
    }

    private void scrollToTop() {
        if (recyclerView == null) return;
        recyclerView.smoothScrollToPosition(0);
    }

    @Override
    public void onContentReady() {
        super.onContentReady();

        // The same receiver instance is passed to unregisterReceiver in onDestroy.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, new IntentFilter("com.braririx.android.ACTION_CHAT_MESSAGE"));

        swipeRefreshLayout.setOnRefreshListener(() -> loadPage(1));
        // The refresh spinner travels from 84 dp to 150 dp, so it appears below the top of the
        // screen.
        swipeRefreshLayout.setProgressViewOffset(true, DimensionUtils.dpToPx(84), DimensionUtils.dpToPx(150));

        layoutManager = new LinearLayoutManager(getContext());
        feedAdapter = new HomeFeedAdapter2((BaseActivity) getActivity());
        // findViewHolderForItemId returns null when the adapter has no stable ids, so
        // updateNestedItem depends on this.
        feedAdapter.setHasStableIds(true);
        SnapHelper snapHelper = new PagerSnapHelper();
        // SnapHelper.attachToRecyclerView throws IllegalStateException if the RecyclerView already
        // has an OnFlingListener, so any earlier one is cleared first.
        recyclerView.setOnFlingListener(null);
        snapHelper.attachToRecyclerView(recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(feedAdapter);

        recyclerView.setItemAnimator(null);

        scrollListener = new EndlessScrollListener(getContext(), recyclerView, layoutManager);
        scrollListener.setScrollCallback(new EndlessScrollListener.ScrollCallback() {
            @Override
            public void onLoadMore() {
                // Requests the page after the one recorded by setCurrentPage in loadPage's
                // callback; after page 3 arrives, the next request is page 4.
                loadPage(scrollListener.getCurrentPage() + 1);
            }

            @Override
            public void onScrollEnd() {

            }
        });

        loadPage(1);
    }

    /**
     * Rebinds one post in place: the outer holder is found by the user's id, then the nested
     * holder inside its own RecyclerView is found by the track's post id. If either lookup returns
     * null, nothing is rebound.
     */
    public void updateNestedItem(Track track, User user) {
        if (recyclerView == null) return;
        HomeFeedAdapter2.ViewHolder viewHolder = (HomeFeedAdapter2.ViewHolder) recyclerView.findViewHolderForItemId(user.getId());
        if (viewHolder == null) return;
        HomeFeedAdapter.HomeFeedViewHolder feedViewHolder = (HomeFeedAdapter.HomeFeedViewHolder) viewHolder.recyclerView.findViewHolderForItemId(track.getPostId());
        if (feedViewHolder == null) {
            return;
        }
        feedViewHolder.bind(track, user);
    }

    /**
     * Returns 0 until onContentReady creates the adapter.
     */
    public int getItemCount() {
        if (feedAdapter != null) {
            return feedAdapter.getItemCount();
        }
        return 0;
    }

    public boolean isDialogShowing() {
        return dialogShowing;
    }

    public void showFeedBadge() {
        FragmentActivity activity = getActivity();
        if (activity instanceof HomeActivity) {
            HomeActivity homeActivity = (HomeActivity) activity;
            homeActivity.showFeedBadge();
        }
    }

    /**
     * Page 1 is a refresh: it hides the feed badge on HomeActivity, then scrolls to the top and
     * clears the list once the response arrives. Other pages only append.
     */
    public void loadPage(int page) {
        // Both flags stay set until the FeedTask callback clears them.
        scrollListener.setLoading(true);
        swipeRefreshLayout.setRefreshing(true);

        if (page == 1) {
            FragmentActivity activity = getActivity();
            if (activity instanceof HomeActivity) {
                final HomeActivity homeActivity = (HomeActivity) activity;
                // The feed badge is hidden as soon as page 1 is requested, not when the response
                // arrives.
                homeActivity.hideFeedBadge();
            }
        }

        FeedTask feedTask = new FeedTask(getContext(), page, groups -> {
            // Show a single placeholder group when the first page brings nothing.
            if (groups == null || groups.size() == 0 && page == 1) {
                // Because && binds tighter than ||, a null result on any page also gets the
                // placeholder group, while an empty later page is appended as it is.
                groups = new GroupList();
                groups.add(new EmptyTrackGroup());
            }

            // Clearing happens in the callback, so the old items stay visible until the new first
            // page arrives.
            if (page == 1) {
                scrollToTop();
                feedAdapter.clearItems();
            }

            scrollListener.setLoading(false);
            // Total pages come from the response, and the current page becomes the one just
            // loaded, which onLoadMore then adds one to.
            scrollListener.setTotalCount(groups.getPages());
            scrollListener.setCurrentPage(page);

            swipeRefreshLayout.setRefreshing(false);
            feedAdapter.addItems(groups);
        });
        feedTask.execute();
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);
        swipeRefreshLayout = view.findViewById(R.id.home_feed_swipe_refresh_layout);
        recyclerView = view.findViewById(R.id.home_feed_recycler_view);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_feed;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recounts on each resume, in addition to each chat-message broadcast.
        updateBadge();
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy, and only while a context is still available.
        Context context = getContext();
        if (context != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    public void showJumpDialog() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The dialog opens only when the adapter has at least one user, and the cast below
        // requires an AppCompatActivity host.
        if (feedAdapter != null && feedAdapter.getUsers() != null && feedAdapter.getUsers().size() != 0) {
            dialogShowing = true;
            FeedPeopleDialogs.FeedPeopleDialogFragment dialogFragment =
                FeedPeopleDialogs.showFeedPeopleDialog((AppCompatActivity) activity, feedAdapter.getUsers());
            dialogFragment.setUserSelectedCallback(user -> {
                // For example, with user ids [7, 12, 30] and user 12 selected, the loop stops at i
                // = 1 and scrolls there; the index in getUsers is used directly as the adapter
                // position.
                ArrayList<User> userList = feedAdapter.getUsers();
                // Falls back to the first position when the user is not in the list.
                int position = 0;
                for (int i = 0; i < userList.size(); i++) {
                    if (userList.get(i).getId() == user.getId()) {
                        position = i;
                        break;
                    }
                }
                dialogShowing = false;
                recyclerView.smoothScrollToPosition(position);
            });
            // Dismissing without a pick also clears the flag.
            dialogFragment.setDismissCallback(data -> dialogShowing = false);
        }
    }
}
