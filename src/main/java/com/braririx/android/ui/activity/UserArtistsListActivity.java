/*
 * Shows one profile's artists as a paged list that loads more as the user scrolls and starts over
 * on pull-to-refresh. loadArtists is the only loader. It fetches one page through ArtistsTask,
 * updates the EndlessScrollListener's loading flag, page count and current page, and then either
 * replaces or extends the adapter's list. The profile id must come from the intent.
 */
package com.braririx.android.ui.activity;

import android.graphics.Color;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.kennyc.view.MultiStateView;
import com.braririx.android.R;
import com.braririx.android.api.task.ArtistsTask;
import com.braririx.android.adapter.ArtistAdapter2;
import com.braririx.android.ui.activity.base.BaseActivity;
import com.braririx.android.util.DimensionUtils;
import com.braririx.android.util.SystemBars;

import lib.list.recycler.paging.EndlessScrollListener;

public class UserArtistsListActivity extends BaseActivity {

    // views
    private ImageView backArrowImageView;
    private SwipeRefreshLayout refreshLayout;
    private MultiStateView multiStateView;
    private RecyclerView recyclerView;

    // variables
    private int profileId;
    private ArtistAdapter2 artistsAdapter;
    private EndlessScrollListener paginator;

    /**
     * Page 1 replaces the list, and an empty page 1 shows the empty state; later pages are
     * appended, and an empty later page still shows content.
     */
    private void loadArtists(int page) {
        paginator.setLoading(true);

        refreshLayout.setRefreshing(true);

        new ArtistsTask(this, profileId, page, artists -> {
            // The paginator records the total page count and the page just loaded; onLoadMore
            // reads the latter to request the next page.
            paginator.setTotalCount(artists.getPages());
            paginator.setLoading(false);
            paginator.setCurrentPage(page);

            refreshLayout.setRefreshing(false);

            if (page == 1) artistsAdapter.clearArtists();

            if (page == 1 && artists.size() == 0) {
                multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
            } else {
                multiStateView.setViewState(MultiStateView.ViewState.CONTENT);

                artistsAdapter.addArtists(artists);
            }
        }).execute();
    }

    @Override
    public void initViews() {
        super.initViews();

        backArrowImageView = findViewById(R.id.user_artists_back_arrow_image_view);
        refreshLayout = findViewById(R.id.user_artists_swipe_refresh_layout);
        multiStateView = findViewById(R.id.user_artists_list_multi_state_view);
        recyclerView = findViewById(R.id.user_artists_recycler_view);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_user_artists_list;
    }

    @Override
    public void initData() {
        super.initData();

        SystemBars.setLightStatusBar(this, true);
        SystemBars.setNavigationBarColor(this, Color.WHITE);
        SystemBars.setNavigationBarLight(this, true);

        profileId = getIntent().getIntExtra("com.braririx.android.data.bundle.EXTRA_PROFILE_ID", -1);

        // -1 marks a missing extra, so starting without a profile id throws with this message; a
        // real id of -1 would be treated the same way.
        if (profileId == -1) throw new NullPointerException("Set user ID!");

        backArrowImageView.setOnClickListener(v -> finish());

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        artistsAdapter = new ArtistAdapter2();

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(artistsAdapter);

        paginator = new EndlessScrollListener(this, recyclerView, layoutManager);
        paginator.setScrollCallback(new EndlessScrollListener.ScrollCallback() {
            @Override
            public void onScrollEnd() {

            }

            @Override
            public void onLoadMore() {
                // Requests the page after the last one loaded, e.g. page 3 once page 2 has
                // arrived.
                loadArtists(paginator.getCurrentPage() + 1);
            }
        });

        // When pulled, the refresh spinner starts at the top and settles 80 dp down.
        refreshLayout.setProgressViewOffset(true, 0, DimensionUtils.dpToPx(80));
        // Refreshing loads page 1, which clears the adapter before the new results are added.
        refreshLayout.setOnRefreshListener(() -> loadArtists(1));

        loadArtists(1);
    }
}
