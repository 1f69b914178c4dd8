/*
 * Explore tab that lists songs in a vertical RecyclerView with page snapping, paged by an
 * EndlessScrollListener. Each load sets the listener and refresh indicator busy, runs an
 * ExploreTask for "tracks", clears on reset and then either appends songs and shows CONTENT or
 * shows EMPTY when nothing is held. The flow matches the artists tab except for the request and
 * response key and the adapter's clear and add methods.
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
import com.braririx.android.adapter.ExploreSongsAdapter;
import com.braririx.android.ui.fragment.base.BaseFragment;
import com.braririx.android.util.DimensionUtils;
import com.braririx.android.util.SystemBars;
import lib.list.recycler.paging.EndlessScrollListener;

import java.util.ArrayList;

/**
 * Songs tab. Songs load once on creation, again with reset on swipe refresh, and from the
 * listener's onLoadMore() callback without reset.
 */
public class ExploreSongsFragment extends BaseFragment {
    private ExploreSongsAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private MultiStateView multiStateView;
    private LinearLayoutManager layoutManager;
    private EndlessScrollListener endlessScrollListener;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_explore_songs;
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);
        swipeRefreshLayout = view.findViewById(R.id.explore_songs_swipe_refresh_layout);
        multiStateView = view.findViewById(R.id.explore_songs_multi_state_view);
        recyclerView = view.findViewById(R.id.explore_songs_recycler_view);
    }

    @Override
    public void onContentReady() {
        super.onContentReady();
        int start = DimensionUtils.dpToPx(88) + SystemBars.getStatusBarHeight(getActivity()),
                progressViewEndOffset = DimensionUtils.dpToPx(170);

        swipeRefreshLayout.setProgressViewOffset(true, start, progressViewEndOffset);

        swipeRefreshLayout.setOnRefreshListener(() -> loadSongs(true));

        // The adapter needs a BaseActivity; another host activity type makes this cast throw
        // ClassCastException.
        adapter = new ExploreSongsAdapter((BaseActivity)getActivity());

        new PagerSnapHelper().attachToRecyclerView(recyclerView);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        endlessScrollListener = new EndlessScrollListener(getContext(), recyclerView, layoutManager);

        endlessScrollListener.setCurrentPage(1);
        // As in the artists tab, the page starts at 1 and the total is the largest int, with no
        // later update here.
        endlessScrollListener.setTotalCount(Integer.MAX_VALUE);

        endlessScrollListener.setScrollCallback(new EndlessScrollListener.ScrollCallback() {
            @Override
            public void onLoadMore() {
                loadSongs(false);
            }

            @Override
            public void onScrollEnd() {

            }
        });

        loadSongs(false);
    }

    private void loadSongs(boolean reset) {
        // setLoading(true) here is paired with setLoading(false) in the response callback.
        endlessScrollListener.setLoading(true);
        swipeRefreshLayout.setRefreshing(true);
        // Both the task key and the response key are "tracks", not "songs".
        new ExploreTask(getContext(), "tracks", map -> {
            swipeRefreshLayout.setRefreshing(false);
            endlessScrollListener.setLoading(false);

            // The raw cast gives null when the key is missing and throws ClassCastException for a
            // value of another type.
            ArrayList songs = (ArrayList) map.get("tracks");

            if (reset) {
                // Clearing before the emptiness check means an empty refresh response leaves no
                // songs, so EMPTY is shown.
                adapter.clear();
            }

            // A null or empty response adds nothing; it shows the EMPTY state only when no songs
            // are held, on the first load or after a reset.
            if (songs == null || songs.size() == 0) {
                if (adapter.getItemCount() == 0) {
                    multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                }
            } else {
                multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                adapter.addSongs(songs);
            }
        }).execute();
    }


    public boolean isAtTop() {
        // False before onContentReady creates the layout manager and when no item is fully
        // visible.
        return layoutManager != null && layoutManager.findFirstCompletelyVisibleItemPosition() == 0;
    }

    public void scrollToTop() {
        // The recycler view is set only by bindViews, so this needs the view to exist.
        recyclerView.smoothScrollToPosition(0);
    }
}
