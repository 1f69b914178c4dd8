/*
 * Explore tab that lists events in a vertical RecyclerView with page snapping, with no endless
 * paging: a request runs once on creation and again on each swipe refresh. The isLoading flag lets
 * one request run at a time. Besides events, each response may carry promo events, and the first
 * of these opens PromoCodeActivity.
 */
package com.braririx.android.ui.fragment.explore;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.kennyc.view.MultiStateView;
import com.braririx.android.R;
import com.braririx.android.api.task.ExploreTask;
import com.braririx.android.adapter.ExploreEventsAdapter;
import com.braririx.android.model.PromoEvent;
import com.braririx.android.ui.activity.PromoCodeActivity;
import com.braririx.android.ui.fragment.base.BaseFragment;
import com.braririx.android.util.DimensionUtils;
import com.braririx.android.util.SystemBars;

import java.util.ArrayList;

public class ExploreEventsFragment extends BaseFragment {
    /**
     * Built at field initialisation, so the adapter exists before any view and takes no activity.
     */
    private final ExploreEventsAdapter adapter = new ExploreEventsAdapter();
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private MultiStateView multiStateView;
    private LinearLayoutManager layoutManager;
    /**
     * True from the start of a request until the end of its callback.
     */
    private boolean isLoading;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_explore_events;
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);
        swipeRefreshLayout = view.findViewById(R.id.explore_events_swipe_refresh_layout);
        multiStateView = view.findViewById(R.id.explore_events_multi_state_view);
        recyclerView = view.findViewById(R.id.explore_events_recycler_view);
    }

    @Override
    public void onContentReady() {
        super.onContentReady();

        int start = DimensionUtils.dpToPx(88) + SystemBars.getStatusBarHeight(getActivity()),
                progressViewEndOffset = DimensionUtils.dpToPx(170);

        swipeRefreshLayout.setProgressViewOffset(true, start, progressViewEndOffset);

        swipeRefreshLayout.setOnRefreshListener(() -> loadEvents(true));

        new PagerSnapHelper().attachToRecyclerView(recyclerView);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        loadEvents(false);
    }

    private void loadEvents(boolean reset) {
        // A load asked for while another runs is dropped, including a swipe refresh, whose
        // indicator is already showing.
        if (isLoading) return;

        isLoading = true;

        swipeRefreshLayout.setRefreshing(true);
        new ExploreTask(getContext(), "events", map -> {
            swipeRefreshLayout.setRefreshing(false);

            ArrayList events = (ArrayList) map.get("events");

            if (reset) {
                adapter.clear();
            }

            // Unlike the artists and songs tabs, EMPTY is set whenever this response has no
            // events, without checking what the adapter holds.
            if (events == null || events.size() == 0) {
                multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
            } else {
                multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                adapter.addEvents(events);
            }

            // The first promo event, if any, opens full screen.
            ArrayList<PromoEvent> promoEvents = (ArrayList<PromoEvent>) map.get("promo_events");
            // This runs on every load whose response carries promo events, swipe refreshes
            // included, before isLoading is cleared.
            if (promoEvents != null && promoEvents.size() > 0) {
                startActivity(new Intent(getContext(), PromoCodeActivity.class)
                        .putExtra("com.braririx.android.data.bundle.EXTRA_PROMO_EVENT", promoEvents.get(0)));
            }

            isLoading = false;
        }).execute();
    }

    /**
     * False before onContentReady and when no item is fully visible.
     */
    public boolean isAtTop() {
        return layoutManager != null && layoutManager.findFirstCompletelyVisibleItemPosition() == 0;
    }

    public void scrollToTop() {
        recyclerView.smoothScrollToPosition(0);
    }
}
