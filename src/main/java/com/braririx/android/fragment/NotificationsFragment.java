/*
 * Shows the signed-in user's notifications as a paged list, loading page 1 on setup and on
 * pull-to-refresh, and the next page when EndlessScrollListener calls onLoadMore. The user id
 * comes from PrefsStore; when none is stored, loadNotifications returns before making any request.
 * Each response records the total page count and the current page on the scroll listener, replaces
 * the list on page 1 and appends to it otherwise, and then picks the empty or content state.
 */
package com.braririx.android.fragment;

import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.kennyc.view.MultiStateView;
import com.braririx.android.R;
import com.braririx.android.adapter.UserNotificationAdapter;
import com.braririx.android.api.task.NotificationsFetchTask;
import com.braririx.android.data.prefs.PrefsStore;
import com.braririx.android.ui.fragment.base.BaseFragment;
import com.braririx.android.util.DimensionUtils;
import lib.list.recycler.paging.EndlessScrollListener;

public class NotificationsFragment extends BaseFragment {

    private MultiStateView multiStateView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;

    private UserNotificationAdapter adapter;
    private EndlessScrollListener scrollListener;

    /**
     * Both flags are set first, and the early return below clears them again, so the spinner does
     * not stay on when there is no user id.
     */
    private void loadNotifications(int page) {
        scrollListener.setLoading(true);
        swipeRefreshLayout.setRefreshing(true);

        // The id is stored as a string and is parsed to an int for the request.
        String user_id = PrefsStore.getInstance().getString(getContext(), "user_id");
        if (TextUtils.isEmpty(user_id)) {
            scrollListener.setLoading(false);
            swipeRefreshLayout.setRefreshing(false);
            return;
        }

        int id = Integer.parseInt(user_id);
        NotificationsFetchTask notificationsFetchTask = new NotificationsFetchTask(getContext(), id, page, notifications -> {
            // The page recorded here is the one onLoadMore adds one to; after page 2 of 5, the
            // next request is page 3.
            scrollListener.setTotalCount(notifications.getPages());
            scrollListener.setCurrentPage(page);

            scrollListener.setLoading(false);
            swipeRefreshLayout.setRefreshing(false);

            if (page == 1) {
                // Clearing before adding makes a refresh replace the list rather than append to
                // it.
                adapter.clearItems();
            }

            adapter.addItems(notifications);

            // An empty page 1 shows the empty state; a later empty page leaves the list shown.
            if (page == 1 && notifications.size() == 0) {
                multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
            } else {
                multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
            }
        });
        notificationsFetchTask.execute();
    }

    @Override
    public void onContentReady() {
        super.onContentReady();

        adapter = new UserNotificationAdapter(getActivity());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());

        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);

        // Created before the first loadNotifications call, which uses it.
        scrollListener = new EndlessScrollListener(getContext(), recyclerView, linearLayoutManager);
        scrollListener.setScrollCallback(new EndlessScrollListener.ScrollCallback() {
            @Override
            public void onLoadMore() {
                loadNotifications(scrollListener.getCurrentPage() + 1);
            }

            @Override
            public void onScrollEnd() {

            }
        });

        swipeRefreshLayout.setProgressViewOffset(true, 0, DimensionUtils.dpToPx(80));
        swipeRefreshLayout.setOnRefreshListener(() -> loadNotifications(1));

        loadNotifications(1);
    }

    public void scrollToTop() {
        if (recyclerView == null) return;
        recyclerView.smoothScrollToPosition(0);
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);
        multiStateView = view.findViewById(R.id.home_notifications_multi_state_view);
        swipeRefreshLayout = view.findViewById(R.id.home_notifications_swipe_refresh_layout);
        recyclerView = view.findViewById(R.id.home_notifications_recycler_view);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_notifications;
    }
}
