/*
 * Shows a paged list of users that FollowingListTask returns for the profile id in the intent,
 * with pull-to-refresh and loading on scroll. Any id other than -1 is accepted, with no comparison
 * to the signed-in user. loadFollowing fetches one page, and its callback stores the total pages
 * and current page for the next request. It also replaces the list on page 1 and switches the
 * state view between EMPTY and CONTENT.
 */
package com.braririx.android.ui.activity;

import android.graphics.Color;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.kennyc.view.MultiStateView;
import com.braririx.android.R;
import com.braririx.android.api.task.FollowingListTask;
import com.braririx.android.ui.activity.base.BaseActivity;
import com.braririx.android.util.DimensionUtils;
import com.braririx.android.util.SystemBars;
import com.braririx.android.adapter.UserAdapter;

import lib.list.recycler.paging.EndlessScrollListener;

public class FollowingListActivity extends BaseActivity {

    private ImageView backArrowImageView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private MultiStateView multiStateView;
    private RecyclerView followingRecyclerView;

    private int profileId;
    private UserAdapter followingAdapter;
    private EndlessScrollListener paginator;

    @Override
    public void initViews() {
        super.initViews();
        backArrowImageView = findViewById(R.id.following_back_arrow_image_view);
        swipeRefreshLayout = findViewById(R.id.following_list_swipe_refresh_layout);
        multiStateView = findViewById(R.id.following_list_multi_state_view);
        followingRecyclerView = findViewById(R.id.following_list_recycler_view);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_following_list;
    }

    @Override
    public void initData() {
        super.initData();
        SystemBars.setLightStatusBar(this, true);
        SystemBars.setNavigationBarColor(this, Color.WHITE);
        SystemBars.setNavigationBarLight(this, true);

        // user id
        profileId = getIntent().getIntExtra("com.braririx.android.data.bundle.EXTRA_PROFILE_ID", -1);
        // -1 is the default when the extra is missing, so a launch without an id throws here.
        if (profileId == -1) {
            throw new UnsupportedOperationException("Send user ID");
        }

        // back button
        backArrowImageView.setOnClickListener(view -> finish());

        // list
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        followingAdapter = new UserAdapter();
        followingRecyclerView.setLayoutManager(layoutManager);
        followingRecyclerView.setAdapter(followingAdapter);
        paginator = new EndlessScrollListener(this, followingRecyclerView, layoutManager);
        paginator.setScrollCallback(new EndlessScrollListener.ScrollCallback() {
            @Override
            public void onScrollEnd() {
                // we don't need it
            }

            @Override
            public void onLoadMore() {
                // Requests the page after the one the callback stored; for example, after page 3
                // of 4 it loads page 4.
                loadFollowing(paginator.getCurrentPage() + 1);
            }
        });
        swipeRefreshLayout.setProgressViewOffset(true, 0, DimensionUtils.dpToPx(80));
        // Pull-to-refresh restarts from page 1, which replaces the list once that page arrives.
        swipeRefreshLayout.setOnRefreshListener(() -> loadFollowing(1));

        // let's show some stuff!
        loadFollowing(1);
    }

    private void loadFollowing(int page) {
        paginator.setLoading(true);
        swipeRefreshLayout.setRefreshing(true);

        new FollowingListTask(this, profileId, page, result -> {
            paginator.setTotalCount(result.getPages());
            paginator.setCurrentPage(page);
            paginator.setLoading(false);
            swipeRefreshLayout.setRefreshing(false);
            // The old list is cleared only when page 1 arrives, so a refresh keeps the previous
            // users on screen while it loads.
            if (page == 1) {
                followingAdapter.clearUsers();
            }
            // A first page with no users switches to the EMPTY state and adds nothing.
            if (page == 1 && result.size() == 0) {
                multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
            } else {
                multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                followingAdapter.addUsers(result);
            }
        }).execute();
    }

}
