/*
 * Explore tab that lists artists in a vertical RecyclerView that snaps one item at a time.
 * bindViews looks up the views, and onContentReady builds the adapter, places the refresh
 * indicator, attaches an EndlessScrollListener and starts the first load. loadArtists marks the
 * listener and refresh indicator busy, runs an ExploreTask for "artists", then appends or replaces
 * adapter items and switches the MultiStateView between EMPTY and CONTENT. isAtTop and scrollToTop
 * expose the list position to callers.
 */
package com.braririx.android.ui.fragment.explore;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.kennyc.view.MultiStateView;
import com.braririx.android.R;
import com.braririx.android.api.task.ExploreTask;
import com.braririx.android.ui.activity.base.BaseActivity;
import com.braririx.android.adapter.ExploreArtistAdapter;
import com.braririx.android.ui.fragment.base.BaseFragment;
import com.braririx.android.util.DimensionUtils;
import com.braririx.android.util.SystemBars;
import lib.list.recycler.paging.EndlessScrollListener;

import java.util.ArrayList;

/**
 * Artists tab. Artists load once on creation, again with reset on swipe refresh, and from the
 * listener's onLoadMore() callback without reset.
 */
public class ExploreArtistsFragment extends BaseFragment {
    private ExploreArtistAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private MultiStateView multiStateView;
    private LinearLayoutManager layoutManager;
    private EndlessScrollListener endlessScrollListener;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_explore_artists;
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);
        swipeRefreshLayout = view.findViewById(R.id.explore_artists_swipe_refresh_layout);
        multiStateView = view.findViewById(R.id.explore_artists_multi_state_view);
        recyclerView = view.findViewById(R.id.explore_artists_recycler_view);
    }

    @Override
    public void onContentReady() {
        super.onContentReady();

        // The adapter needs a BaseActivity; a host activity of another type makes this cast throw
        // ClassCastException.
        adapter = new ExploreArtistAdapter((BaseActivity)getActivity());

        // The indicator starts 88 dp plus the status bar height from the top and ends at 170 dp,
        // both passed through dpToPx.
        int start = DimensionUtils.dpToPx(88) + SystemBars.getStatusBarHeight(getActivity()),
                progressViewEndOffset = DimensionUtils.dpToPx(170);

        swipeRefreshLayout.setProgressViewOffset(true, start, progressViewEndOffset);

        swipeRefreshLayout.setOnRefreshListener(() -> loadArtists(true));

        this.layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        new PagerSnapHelper().attachToRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);

        endlessScrollListener = new EndlessScrollListener(getContext(), recyclerView, layoutManager);

        endlessScrollListener.setCurrentPage(1);
        // The page starts at 1 and the total is set to Integer.MAX_VALUE, the largest int; nothing
        // in this class updates either value later.
        endlessScrollListener.setTotalCount(Integer.MAX_VALUE);

        endlessScrollListener.setScrollCallback(new EndlessScrollListener.ScrollCallback() {
            @Override
            public void onLoadMore() {
                loadArtists(false);
            }

            @Override
            public void onScrollEnd() {

            }
        });

        // The first load uses no reset because the adapter was just created and holds nothing.
        loadArtists(false);
    }

    private void loadArtists(boolean reset) {
        // setLoading(true) here is paired with setLoading(false) at the start of the response
        // callback.
        endlessScrollListener.setLoading(true);
        swipeRefreshLayout.setRefreshing(true);
        new ExploreTask(getContext(), "artists", map -> {
            endlessScrollListener.setLoading(false);
            swipeRefreshLayout.setRefreshing(false);

            // The raw cast gives null when the map has no "artists" key and throws
            // ClassCastException if the value is some other type.
            ArrayList artists = (ArrayList) map.get("artists");

            // Clearing happens only when the response arrives, so old artists stay on screen
            // during a refresh.
            if (reset) {
                adapter.clearArtists();
            }

            // An empty page after earlier pages leaves existing items and the current state alone;
            // EMPTY is shown only when the adapter holds nothing.
            if (artists == null || artists.size() == 0) {
                if (adapter.getItemCount() == 0) {
                    multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                }
            } else {
                multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                adapter.addArtists(artists);
            }
        }).execute();
    }

    public boolean isAtTop() {
        // False before onContentReady creates the layout manager, and false when no item is fully
        // visible, since the call then returns -1.
        return layoutManager != null && layoutManager.findFirstCompletelyVisibleItemPosition() == 0;
    }

    public void scrollToTop() {
        recyclerView.smoothScrollToPosition(0);
    }
}
