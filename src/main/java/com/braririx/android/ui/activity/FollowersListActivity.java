/*
 * Shows a paged list of users that FollowersListTask returns for the signed-in user's profile,
 * with pull-to-refresh and loading on scroll. initData requires a profile id extra and accepts
 * only the signed-in user's own id. loadFollowers fetches one page, and its callback stores the
 * total pages and current page for the next request. It also replaces the list on page 1 and
 * switches the state view between EMPTY and CONTENT.
 */
package com.braririx.android.ui.activity;

import android.graphics.Color;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.kennyc.view.MultiStateView;
import com.braririx.android.R;
import com.braririx.android.api.task.FollowersListTask;
import com.braririx.android.data.prefs.PrefsStore;
import com.braririx.android.ui.activity.base.BaseActivity;
import com.braririx.android.util.DimensionUtils;
import com.braririx.android.util.SystemBars;
import com.braririx.android.adapter.UserAdapter;

import lib.list.recycler.paging.EndlessScrollListener;

public class FollowersListActivity extends BaseActivity {

    private ImageView backArrowImageView;
    private MultiStateView multiStateView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView followersRecyclerView;

    private int profileId;
    private UserAdapter followersAdapter;
    private EndlessScrollListener paginator;

    @Override
    public void initViews() {
        super.initViews();
        backArrowImageView = findViewById(R.id.followers_back_arrow_image_view);
        multiStateView = findViewById(R.id.followers_list_multi_state_view);
        swipeRefreshLayout = findViewById(R.id.followers_list_swipe_refresh_layout);
        followersRecyclerView = findViewById(R.id.followers_list_recycler_view);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_followers_list;
    }

    @Override
    public void initData() {
        super.initData();
        SystemBars.setLightStatusBar(this, true);
        SystemBars.setNavigationBarColor(this, Color.WHITE);
        SystemBars.setNavigationBarLight(this, true);

        // user id
        profileId = getIntent().getIntExtra("com.braririx.android.data.bundle.EXTRA_PROFILE_ID", -1);
        if (profileId == -1) {
            // -1 is the default when the extra is missing, so a launch without an id throws here.
            throw new UnsupportedOperationException("Send user ID");
        }
        // The id is compared with the signed-in user's id, stored as a string under "user_id". For
        // any other id the screen shows a toast and closes, returning before the list or paginator
        // is set up.
        if (profileId != Integer.parseInt(PrefsStore.getInstance().getString(this, "user_id"))) {
            Toast.makeText(this, R.string.you_are_not_allowed_to_see_followers, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // back button
        backArrowImageView.setOnClickListener(view -> finish());

        // list
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        followersAdapter = new UserAdapter();
        followersRecyclerView.setLayoutManager(layoutManager);
        followersRecyclerView.setAdapter(followersAdapter);
        paginator = new EndlessScrollListener(this, followersRecyclerView, layoutManager);
        paginator.setScrollCallback(new EndlessScrollListener.ScrollCallback() {
            @Override
            public void onScrollEnd() {
                // we don't need it
            }

            @Override
            public void onLoadMore() {
                // Requests the page after the one the callback stored; for example, after page 2
                // it loads page 3.
                loadFollowers(paginator.getCurrentPage() + 1);
            }
        });
        swipeRefreshLayout.setProgressViewOffset(true, 0, DimensionUtils.dpToPx(80));
        // Pull-to-refresh restarts from page 1, which replaces the list once that page arrives.
        swipeRefreshLayout.setOnRefreshListener(() -> loadFollowers(1));

        // let's show some stuff!
        loadFollowers(1);
    }

    private void loadFollowers(int page) {
        paginator.setLoading(true);
        swipeRefreshLayout.setRefreshing(true);

        new FollowersListTask(this, profileId, page, result -> {
            paginator.setTotalCount(result.getPages());
            paginator.setCurrentPage(page);
            paginator.setLoading(false);
            swipeRefreshLayout.setRefreshing(false);
            // The old list is cleared only when page 1 arrives, so a refresh keeps the previous
            // users on screen while it loads.
            if (page == 1) {
                followersAdapter.clearUsers();
            }
            swipeRefreshLayout.setRefreshing(false);
            // A first page with no users switches to the EMPTY state and adds nothing.
            if (page == 1 && result.size() == 0) {
                multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
            } else {
                multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                followersAdapter.addUsers(result);
            }
        }).execute();
    }
}
