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

/**
 * Paginated list of the artists on one profile. Pages are numbered from 1, and reloading page 1
 * replaces the list.
 */
public class UserArtistsListActivity extends BaseActivity {

    // views
    private ImageView backArrowImageView;
    private SwipeRefreshLayout refreshLayout;
    private MultiStateView multiStateView;
    private RecyclerView recyclerView;

    // variables
    private int profileId;
    private ArtistAdapter2 artistsAdapter;
    private d.b.b.a.a paginator;

    private void loadArtists(int page) {
        paginator.m(true);

        refreshLayout.setRefreshing(true);

        // The adapter is cleared inside the callback, not before the request, so the old list
        // stays visible during a pull-to-refresh.
        new ArtistsTask(this, profileId, page, artists -> {
            paginator.o(artists.getTotalCount());
            paginator.m(false);
            paginator.n(page);

            refreshLayout.setRefreshing(false);

            // Only page 1 clears the list. Later pages are appended.
            if (page == 1) artistsAdapter.clearArtists();

            if (artists.size() == 0) {
                multiStateView.setViewState(MultiStateView.c_2.EMPTY);
            } else {
                multiStateView.setViewState(MultiStateView.c_2.CONTENT);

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
        SystemBars.setNavigationBarColor2(this, Color.WHITE);
        SystemBars.setNavigationBarLight(this, true);

        profileId = getIntent().getIntExtra("com.braririx.android.data.bundle.EXTRA_PROFILE_ID", -1);

        // -1 is the default for a missing extra, so a real id of -1 cannot be told apart. Either
        // way the screen fails to start.
        if (profileId == -1) throw new NullPointerException("Set user ID!");

        backArrowImageView.setOnClickListener(v -> finish());

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        artistsAdapter = new ArtistAdapter2();

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(artistsAdapter);

        paginator = new d.b.b.a.a(this, recyclerView, layoutManager);
        paginator.k(new d.b.b.a.a.b() {
            @Override
            public void b() {

            }

            @Override
            public void a() {
                loadArtists(paginator.l() + 1);
            }
        });

        // The spinner starts at 0 and comes to rest 80 dp from the top, scaling in as it appears.
        refreshLayout.setProgressViewOffset(true, 0, DimensionUtils.dpToPx(80));
        refreshLayout.setOnRefreshListener(() -> loadArtists(1));

        loadArtists(1);
    }
}
