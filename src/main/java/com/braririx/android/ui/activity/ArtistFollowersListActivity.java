package com.braririx.android.ui.activity;

import android.graphics.Color;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.kennyc.view.MultiStateView;
import com.braririx.android.R;
import com.braririx.android.api.task.FollowersFetchTask;
import com.braririx.android.adapter.UserAdapter;
import com.braririx.android.ui.activity.base.BaseActivity;
import com.braririx.android.util.DimensionUtils;
import com.braririx.android.util.SystemBars;

import lib.list.recycler.paging.EndlessScrollListener;

/**
 * Paged follower list. Page 1 replaces the list, and later pages append to it.
 */
public class ArtistFollowersListActivity extends BaseActivity {

    private String artistId;
    private UserAdapter adapter;
    private EndlessScrollListener scrollListener;

    // Views
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView followersRecyclerView;
    private MultiStateView multiStateView;
    private ImageView backArrowImageView;

    /**
     * Load the followers of the artist
     *
     * @param page the page of followers to load
     */
    private void loadFollowers(int page) {
        scrollListener.setLoading(true);
        swipeRefreshLayout.setRefreshing(true); // Set refreshing
        // Page 1 clears the adapter only when its result arrives, so the old rows stay visible
        // while it loads.
        new FollowersFetchTask(this, artistId, page, followers -> {
            // Set max count
            scrollListener.setTotalCount(followers.getPages());

            // Set current page and scrolling state
            scrollListener.setCurrentPage(page); // Set current page
            scrollListener.setLoading(false);

            // Stop refreshing
            swipeRefreshLayout.setRefreshing(false);

            // Clear adapter data
            if (page == 1) adapter.clearUsers();

            // Display followers
            if (page == 1 && followers.size() == 0) {
                // An empty first page sets the EMPTY state without adding rows; the adapter was
                // already cleared above.
                multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
            } else {
                multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                adapter.addUsers(followers);
            }
        }).execute();
    }

    @Override
    public void initViews() {
        super.initViews();
        backArrowImageView = findViewById(R.id.user_artists_back_arrow_image_view);

        // Views
        swipeRefreshLayout = findViewById(R.id.user_artists_swipe_refresh_layout);
        multiStateView = findViewById(R.id.user_artists_list_multi_state_view);
        followersRecyclerView = findViewById(R.id.user_artists_recycler_view);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_user_artists_list;
    }

    @Override
    public void initData() {
        super.initData();

        // Set system colors
        SystemBars.setLightStatusBar(this, true);
        SystemBars.setNavigationBarColor(this, Color.WHITE);
        SystemBars.setNavigationBarLight(this, true);

        // Get the artist id
        artistId = getIntent().getStringExtra("com.braririx.android.data.bundle.EXTRA_ARTIST_ID");

        // Fails fast with a NullPointerException when started without EXTRA_ARTIST_ID.
        if (artistId == null)
            throw new NullPointerException("Set artist ID!");

        // Back arrow click listener
        backArrowImageView.setOnClickListener(v -> finish());

        // Setup the layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        adapter = new UserAdapter();

        // Set layout manager and adapter for the Recycler view
        followersRecyclerView.setLayoutManager(layoutManager);
        followersRecyclerView.setAdapter(adapter);

        // Setup scroll listener
        scrollListener = new EndlessScrollListener(this, followersRecyclerView, layoutManager);

        // Setup scroll listener callback
        scrollListener.setScrollCallback(new EndlessScrollListener.ScrollCallback() {

            @Override
            public void onLoadMore() {
                // Load the next page of followers
                loadFollowers(scrollListener.getCurrentPage() + 1);
            }

            @Override
            public void onScrollEnd() {
            }
        });

        // Setup swipe refresh layout
        swipeRefreshLayout.setProgressViewOffset(true, 0, DimensionUtils.dpToPx(80)); // Set the offset
        // A refresh restarts at page 1, which clears the adapter once the result arrives.
        swipeRefreshLayout.setOnRefreshListener(() -> loadFollowers(1));

        // Load the list
        loadFollowers(1);
    }
}
