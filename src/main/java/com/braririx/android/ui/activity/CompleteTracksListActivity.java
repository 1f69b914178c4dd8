/*
 * Lists a user's tracks page by page, with pull-to-refresh and loading on scroll. The user arrives
 * as a parcelable extra. loadTracks handles the first load, each refresh, the reload after the
 * adapter empties and every next page. Its callback records the total pages and the current page,
 * and the paginator's onLoadMore adds one to that page.
 */
package com.braririx.android.ui.activity;

import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.braririx.android.R;
import com.braririx.android.api.task.UserProfileTask;
import com.braririx.android.model.User;
import com.braririx.android.ui.activity.base.BaseActivity;
import com.braririx.android.util.DimensionUtils;
import com.braririx.android.util.SystemBars;
import com.braririx.android.adapter.ChronologicalSongsAdapter;

import lib.list.recycler.paging.EndlessScrollListener;

public class CompleteTracksListActivity extends BaseActivity {

    private SwipeRefreshLayout swipeRefreshLayout;
    private ImageView backArrowImageView;
    private TextView songsTextView;
    private RecyclerView tracksRecyclerView;

    private ChronologicalSongsAdapter tracksAdapter;
    private EndlessScrollListener paginator;
    private User user;

    @Override
    public void initViews() {
        super.initViews();
        swipeRefreshLayout = findViewById(R.id.complete_tracks_list_swipe_refresh_layout);
        backArrowImageView = findViewById(R.id.complete_tracks_back_arrow_image_view);
        songsTextView = findViewById(R.id.complete_tracks_list_songs_text_view);
        tracksRecyclerView = findViewById(R.id.complete_tracks_list_recycler_view);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_complete_tracks_list;
    }

    @Override
    public void initData() {
        super.initData();

        SystemBars.setLightStatusBar(this, true);
        SystemBars.setNavigationBarColor(this, Color.WHITE);
        SystemBars.setNavigationBarLight(this, true);

        // get user
        user = getIntent().getParcelableExtra("com.braririx.android.data.bundle.EXTRA_USER");
        songsTextView.setText(getString(R.string.user_songs, user.getUsername()));

        // close act
        backArrowImageView.setOnClickListener(view -> finish());

        // adapter stuff
        swipeRefreshLayout.setProgressViewOffset(true, DimensionUtils.dpToPx(56), DimensionUtils.dpToPx(100));
        swipeRefreshLayout.setOnRefreshListener(() -> loadTracks(1));
        // When a stopped share empties the adapter, its callback reloads from page 1.
        tracksAdapter = new ChronologicalSongsAdapter(user, unused -> loadTracks(1));
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        tracksRecyclerView.setAdapter(tracksAdapter);
        tracksRecyclerView.setLayoutManager(layoutManager);
        paginator = new EndlessScrollListener(this, tracksRecyclerView, layoutManager);
        paginator.setScrollCallback(new EndlessScrollListener.ScrollCallback() {
            @Override
            public void onScrollEnd() {
                // we don't need it
            }

            @Override
            public void onLoadMore() {
                // Requests the page after the one the last callback stored; for example, current
                // page 2 of 5 loads page 3.
                loadTracks(paginator.getCurrentPage() + 1);
            }
        });

        // and do the initial loading
        loadTracks(1);
    }

    private void loadTracks(int page) {
        paginator.setLoading(true);
        swipeRefreshLayout.setRefreshing(true);

        // Page 1 empties the adapter before the request starts, so a refresh shows an empty list
        // until the first page arrives and new tracks never follow stale ones.
        if (page == 1) {
            tracksAdapter.clearTracks();
        }

        new UserProfileTask(this, user.getId(), page, result -> {
            tracksAdapter.addTracks(result.getTracks());
            swipeRefreshLayout.setRefreshing(false);
            paginator.setLoading(false);
            // The total and the current page change only after the tracks are added, so until this
            // callback runs getCurrentPage still returns the previous page.
            paginator.setTotalCount(result.getPages());
            paginator.setCurrentPage(page);
        }).execute();
    }

}
