/*
 * Explore tab that lists posts in a vertical RecyclerView with page snapping and an
 * EndlessScrollListener that calls loadPosts without reset for more pages. A swipe refresh calls
 * loadPosts with reset, which scrolls to the top and clears the adapter before adding the new
 * page. There is no MultiStateView here, so an empty response shows no empty state, and the
 * GroupList from the response goes to addPosts as is. No flag stops a refresh and a page load from
 * running at once.
 */
package com.braririx.android.ui.fragment.explore;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.braririx.android.R;
import com.braririx.android.api.task.ExploreTask;
import com.braririx.android.model.GroupList;
import com.braririx.android.ui.activity.base.BaseActivity;
import com.braririx.android.adapter.ExplorePostsAdapter;
import com.braririx.android.ui.fragment.base.BaseFragment;
import com.braririx.android.util.DimensionUtils;
import com.braririx.android.util.SystemBars;
import lib.list.recycler.paging.EndlessScrollListener;

public class ExplorePostsFragment extends BaseFragment {
    private ExplorePostsAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private EndlessScrollListener endlessScrollListener;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_explore_posts;
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);
        swipeRefreshLayout = view.findViewById(R.id.explore_posts_swipe_refresh_layout);
        recyclerView = view.findViewById(R.id.explore_posts_recycler_view);
    }

    @Override
    public void onContentReady() {
        super.onContentReady();

        int start = DimensionUtils.dpToPx(88) + SystemBars.getStatusBarHeight(getActivity()),
                progressViewEndOffset = DimensionUtils.dpToPx(170);

        swipeRefreshLayout.setProgressViewOffset(true, start, progressViewEndOffset);

        swipeRefreshLayout.setOnRefreshListener(() -> loadPosts(true));

        // The adapter is created after the refresh listener is set; that listener fires only on a
        // user swipe, after this method returns.
        adapter = new ExplorePostsAdapter((BaseActivity)getActivity());

        new PagerSnapHelper().attachToRecyclerView(recyclerView);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        endlessScrollListener = new EndlessScrollListener(getContext(), recyclerView, layoutManager);

        endlessScrollListener.setCurrentPage(1);
        endlessScrollListener.setTotalCount(Integer.MAX_VALUE);

        endlessScrollListener.setScrollCallback(new EndlessScrollListener.ScrollCallback() {
            @Override
            public void onLoadMore() {
                loadPosts(false);
            }

            @Override
            public void onScrollEnd() {

            }
        });

        // The first load uses no reset since the adapter is new.
        loadPosts(false);
    }

    private void loadPosts(boolean reset) {
        swipeRefreshLayout.setRefreshing(true);
        new ExploreTask(getContext(), "posts", map -> {
            // The cast gives null when the map has no "posts" key, and that null is still passed
            // to addPosts.
            GroupList posts = (GroupList) map.get("posts");

            if (reset) {
                // Scrolling starts a smooth animation before the clear, so the list moves to
                // position 0 and is then emptied.
                scrollToTop();
                adapter.clear();
            }

            // This tab never calls setLoading(true) before the request. The callback sets
            // setLoading(false) and reapplies setTotalCount(Integer.MAX_VALUE) after every load.
            endlessScrollListener.setLoading(false);
            endlessScrollListener.setTotalCount(Integer.MAX_VALUE);

            swipeRefreshLayout.setRefreshing(false);
            // Posts are added after the refresh indicator stops.
            adapter.addPosts(posts);
        }).execute();
    }

    public boolean isAtTop() {
        // False before onContentReady and when no item is fully visible.
        return layoutManager != null && layoutManager.findFirstCompletelyVisibleItemPosition() == 0;
    }

    public void scrollToTop() {
        recyclerView.smoothScrollToPosition(0);
    }
}
