package com.braririx.android.ui.fragment.explore;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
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

import java.util.ArrayList;

/**
 * Songs tab. Songs load once on creation, again with reset on swipe refresh, and from the
 * listener's a() callback without reset.
 */
public class ExploreSongsFragment extends BaseFragment {
    private ExploreSongsAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private MultiStateView multiStateView;
    private LinearLayoutManager layoutManager;
    private d.b.b.a.a endlessScrollListener;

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
        int start = DimensionUtils.dpToPx(88) + SystemBars.getStatusBarHeight(i()),
                progressViewEndOffset = DimensionUtils.dpToPx(170);

        swipeRefreshLayout.setProgressViewOffset(true, start, progressViewEndOffset);

        swipeRefreshLayout.setOnRefreshListener(() -> loadSongs(true));

        adapter = new ExploreSongsAdapter((BaseActivity)i());

        new androidx.recyclerview.widget.k_2().b(recyclerView);
        layoutManager = new LinearLayoutManager(p());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        endlessScrollListener = new d.b.b.a.a(p(), recyclerView, layoutManager);

        endlessScrollListener.n(1);
        endlessScrollListener.o(Integer.MAX_VALUE);

        endlessScrollListener.k(new d.b.b.a.a.b() {
            @Override
            public void a() {
                loadSongs(false);
            }

            @Override
            public void b() {

            }
        });

        loadSongs(false);
    }

    private void loadSongs(boolean reset) {
        // m(true) here is paired with m(false) in the response callback.
        endlessScrollListener.m(true);
        swipeRefreshLayout.setRefreshing(true);
        // The request type and the response key are both "tracks", not "songs". The two strings
        // must stay equal.
        new ExploreTask(p(), "tracks", map -> {
            swipeRefreshLayout.setRefreshing(false);
            endlessScrollListener.m(false);

            ArrayList songs = map.get("tracks");

            // With reset true, the old songs stay on screen until the response arrives.
            if (reset) {
                adapter.clear();
            }

            // A null or empty response shows the EMPTY state and adds nothing.
            if (songs == null || songs.size() == 0) {
                multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
            } else {
                multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                adapter.addSongs(songs);
            }
        }).execute();
    }


    public boolean isAtTop() {
        // Returns false until onContentReady has created the layout manager.
        return layoutManager != null && layoutManager.a2() == 0;
    }

    public void scrollToTop() {
        recyclerView.smoothScrollToPosition(0);
    }
}
