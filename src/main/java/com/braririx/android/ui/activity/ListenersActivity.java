/*
 * Shows the users who listened to one post as a list that loads page by page. initData reads the
 * post ID from the intent, sets up the adapter and the endless-scroll listener, and loads page 1.
 * Scrolling to the end asks for the page after the listener's current page, and pull-to-refresh
 * asks for page 1 again. Every load goes through loadListeners, which marks the listener and the
 * refresh spinner busy until the PostListenersTask callback stores the page count and current page
 * and then replaces or extends the adapter's rows.
 */
package com.braririx.android.ui.activity;

import android.graphics.Color;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.kennyc.view.MultiStateView;
import com.braririx.android.R;
import com.braririx.android.api.task.PostListenersTask;
import com.braririx.android.adapter.UserAdapter;
import com.braririx.android.util.DimensionUtils;
import com.braririx.android.util.SystemBars;
import com.braririx.android.ui.activity.base.BaseActivity;

import lib.list.recycler.paging.EndlessScrollListener;

public class ListenersActivity extends BaseActivity {

    private ImageView backArrowImageView;

    private SwipeRefreshLayout swipeRefreshLayout;
    private MultiStateView multiStateView;
    private RecyclerView recyclerView;

    private UserAdapter adapter;
    private EndlessScrollListener scrollHelper;

    private int postId;

    /**
     * Page numbers start at 1. Page 1 replaces the list and any higher page is appended, so after
     * pages 1, 2 and 3 the adapter holds the rows of all three in order.
     */
    private void loadListeners(final int page) {
        // The loading flag stays set until the callback below clears it, whether or not the page
        // had rows.
        scrollHelper.setLoading(true);
        swipeRefreshLayout.setRefreshing(true);

        new PostListenersTask(this, postId, page, users -> {
            // setCurrentPage() is given the page that was asked for, not the value read back from the response.
            scrollHelper.setTotalCount(users.getPages());
            scrollHelper.setCurrentPage(page);
            scrollHelper.setLoading(false);
            swipeRefreshLayout.setRefreshing(false);

            // Clearing happens inside the callback rather than before the request, so a refresh
            // keeps the old rows on screen until the new first page arrives.
            if (page == 1) {
                adapter.clearUsers();
            }

            // Only an empty first page shows the EMPTY state; an empty later page keeps the rows
            // of the earlier pages.
            if (page == 1 && users.size() == 0) {
                multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
            } else {
                multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                adapter.addUsers(users);
            }
        }).execute();
    }

    @Override
    public void initViews() {
        super.initViews();

        backArrowImageView = findViewById(R.id.listeners_back_arrow_image_view);

        swipeRefreshLayout = findViewById(R.id.listeners_swipe_refresh_layout);
        multiStateView = findViewById(R.id.listeners_list_multi_state_view);
        recyclerView = findViewById(R.id.listeners_recycler_view);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_listeners;
    }

    @Override
    public void initData() {
        super.initData();

        SystemBars.setLightStatusBar(ListenersActivity.this, true);
        SystemBars.setNavigationBarColor(ListenersActivity.this, Color.WHITE);
        SystemBars.setNavigationBarLight(ListenersActivity.this, true);

        // -1 is the default when the extra is absent, so a post whose ID really is -1 is handled
        // the same as a missing one. Both cases throw from initData before any listener is
        // attached.
        postId = getIntent().getIntExtra("com.braririx.android.data.bundle.EXTRA_POST_ID", -1);
        if (postId == -1) {
            throw new NullPointerException("Set post ID!");
        }

        backArrowImageView.setOnClickListener(view -> finish());

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        adapter = new UserAdapter();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // This must exist before loadListeners runs, since every load writes the listener's
        // loading flag and page fields.
        scrollHelper = new EndlessScrollListener(this, recyclerView, layoutManager);
        scrollHelper.setScrollCallback(new EndlessScrollListener.ScrollCallback() {
            @Override
            public void onLoadMore() {
                loadListeners(scrollHelper.getCurrentPage() + 1);
            }

            @Override
            public void onScrollEnd() {}
        });

        swipeRefreshLayout.setProgressViewOffset(true, 0, DimensionUtils.dpToPx(80));
        swipeRefreshLayout.setOnRefreshListener(() -> loadListeners(1));

        loadListeners(1);
    }
}
