/*
 * Paged list of the user's hidden posts, with pull-to-refresh and endless scrolling. Every load
 * goes through loadPosts(page), which marks the scroll listener busy, shows the refresh spinner
 * and runs HiddenPostsTask. Its callback records the page count and current page, clears the
 * adapter when page 1 arrives, and then shows either the empty state or the appended posts. A
 * refresh and the first load request page 1; reaching the end of the list requests the page after
 * the current one.
 */
package com.braririx.android.ui.activity;

import android.graphics.Color;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.kennyc.view.MultiStateView;
import com.braririx.android.R;
import com.braririx.android.api.task.HiddenPostsTask;
import com.braririx.android.adapter.HiddenPostsAdapter;
import com.braririx.android.ui.activity.base.BaseActivity;
import com.braririx.android.util.DimensionUtils;
import com.braririx.android.util.SystemBars;

import lib.list.recycler.paging.EndlessScrollListener;

public class HiddenPostsActivity extends BaseActivity {
    private ImageView backArrowImageView;
    private MultiStateView multiStateView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView postsRecyclerView;
    private HiddenPostsAdapter postsAdapter;
    private EndlessScrollListener endlessScroll;

    /**
     * Pages are 1-based, and page 1 always replaces whatever the list held, which is how a refresh
     * resets it.
     */
    private void loadPosts(final int page) {
        // The listener stays marked as loading until the task's callback clears it.
        endlessScroll.setLoading(true);
        swipeRefreshLayout.setRefreshing(true);

        new HiddenPostsTask(HiddenPostsActivity.this, page, posts -> {
            // The server's total page count and the page just loaded feed the next onLoadMore;
            // after page 2 loads, scrolling to the end asks for page 3.
            endlessScroll.setTotalCount(posts.getPages());
            endlessScroll.setCurrentPage(page);
            endlessScroll.setLoading(false);
            swipeRefreshLayout.setRefreshing(false);

            // The adapter is cleared only when the first page arrives, so a reload shows fresh
            // data instead of duplicates.
            if (page == 1) {
                postsAdapter.clearPosts();
            }

            swipeRefreshLayout.setRefreshing(false);

            // The empty state is shown only when the first page has no posts; an empty later page
            // keeps the current content and appends nothing.
            if (page == 1 && posts.size() == 0) {
                multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
            } else {
                multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                postsAdapter.addPosts(posts);
            }
        }).execute();
    }

    @Override
    public void initViews() {
        super.initViews();

        backArrowImageView = findViewById(R.id.hidden_posts_back_arrow_image_view);
        multiStateView = findViewById(R.id.hidden_posts_list_multi_state_view);
        swipeRefreshLayout = findViewById(R.id.hidden_posts_list_swipe_refresh_layout);
        postsRecyclerView = findViewById(R.id.hidden_posts_list_recycler_view);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_hidden_posts;
    }

    @Override
    public void initData() {
        super.initData();

        SystemBars.setLightStatusBar(this, true);
        SystemBars.setNavigationBarColor(this, Color.WHITE);
        SystemBars.setNavigationBarLight(this, true);

        backArrowImageView.setOnClickListener(view -> finish());

        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // The adapter's callback argument is ignored; whenever it fires, the list switches to the
        // empty state.
        postsAdapter = new HiddenPostsAdapter(unused -> multiStateView.setViewState(MultiStateView.ViewState.EMPTY));
        postsRecyclerView.setLayoutManager(linearLayoutManager);
        postsRecyclerView.setAdapter(postsAdapter);

        endlessScroll = new EndlessScrollListener(this, postsRecyclerView, linearLayoutManager);
        endlessScroll.setScrollCallback(new EndlessScrollListener.ScrollCallback() {
            @Override
            public void onScrollEnd() {
                // Do nothing
            }

            @Override
            public void onLoadMore() {
                // The next page is derived from the listener's current page, which the load
                // callback above keeps up to date.
                loadPosts(endlessScroll.getCurrentPage() + 1);
            }
        });

        // The spinner scales in and moves from the top edge to 80 dp down.
        swipeRefreshLayout.setProgressViewOffset(true, 0, DimensionUtils.dpToPx(80));
        swipeRefreshLayout.setOnRefreshListener(() -> loadPosts(1));

        // The first page is loaded as soon as the views are wired.
        loadPosts(1);
    }
}
