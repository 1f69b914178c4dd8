/*
 * Displays one list of search results (artists, tracks or users) in a RecyclerView wrapped by a
 * MultiStateView that switches between loading, content and empty states. Callers choose the
 * result type by calling the matching show method, which lazily builds its adapter, clears it and
 * refills it. A scrim above the list fades in while the list is scrolled away from the top and
 * fades out at the top; this is checked on every scroll state change and touch. bindViews must run
 * before onContentReady and the show methods, which use the bound views.
 */
package com.braririx.android.ui.search;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kennyc.view.MultiStateView;
import com.braririx.android.R;
import com.braririx.android.model.Artist;
import com.braririx.android.model.Track;
import com.braririx.android.model.User;
import com.braririx.android.adapter.SongSearchAdapter;
import com.braririx.android.adapter.UserAdapter;
import com.braririx.android.adapter.ArtistAdapter2;
import com.braririx.android.ui.fragment.base.BaseFragment;

import java.util.ArrayList;

public class SearchResultFragment extends BaseFragment {
    private SongSearchAdapter trackAdapter;
    private ArtistAdapter2 artistAdapter;
    private UserAdapter userAdapter;
    private RecyclerView recyclerView;
    private MultiStateView multiStateView;
    private View topScrim;
    /**
     * Last observed at-top state; starting false means the first check at offset 0 fades the scrim
     * out.
     */
    private boolean atTop = false;

    /**
     * Animates only when the state changes: resting at offset 0 and then dragging to 120 px flips
     * atTop from true to false and fades the scrim to full opacity once, while further checks at
     * 120 px do nothing.
     */
    private void updateTopScrim() {
        boolean isAtTop = recyclerView.computeVerticalScrollOffset() <= 0;

        if (isAtTop) {
            if (!atTop) {
                topScrim.animate().alpha(0f).setDuration(200).start();
            }
        } else {
            if (atTop) {
                topScrim.animate().alpha(1f).setDuration(200).start();
            }
        }

        atTop = isAtTop;
    }

    @Override
    public void onContentReady() {
        super.onContentReady();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                updateTopScrim();
            }
        });
        recyclerView.setOnTouchListener((v, event) -> {
            updateTopScrim();
            // Returning false leaves the touch unconsumed, so the list still scrolls.
            return false;
        });
    }

    public void showArtists(ArrayList<Artist> artists) {
        if (artistAdapter == null) {
            artistAdapter = new ArtistAdapter2();
            // The adapter is set on the list only when it is first created; before views are bound
            // it is built but left unattached.
            if (recyclerView != null) {
                recyclerView.setAdapter(artistAdapter);
            }
        }

        artistAdapter.clearArtists();

        if (artists != null && artists.size() > 0) {
            multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
            artistAdapter.addArtists(artists);
        } else {
            multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
        }
    }

    public void showTracks(ArrayList<Track> tracks) {
        if (trackAdapter == null) {
            trackAdapter = new SongSearchAdapter();
            if (recyclerView != null) {
                recyclerView.setAdapter(trackAdapter);
            }
        }

        trackAdapter.clearTracks();

        if (tracks != null && tracks.size() > 0) {
            multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
            trackAdapter.addTracks(tracks);
        } else {
            multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
        }
    }

    public void showUsers(ArrayList<User> users) {
        if (userAdapter == null) {
            userAdapter = new UserAdapter();
            // Needs bindViews to have run, since recyclerView is used here without a null check.
            recyclerView.setAdapter(userAdapter);
        }

        userAdapter.clearUsers();

        if (users != null && users.size() > 0) {
            multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
            userAdapter.addUsers(users);
        } else {
            multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
        }
    }

    public void showLoading() {
        // Does nothing before views are bound.
        if (multiStateView != null) {
            multiStateView.setViewState(MultiStateView.ViewState.LOADING);
        }
    }

    @Override
    public void bindViews(View rootView) {
        super.bindViews(rootView);
        multiStateView = rootView.findViewById(R.id.search_result_multi_state_view);
        recyclerView = rootView.findViewById(R.id.search_result_recycler_view);
        topScrim = rootView.findViewById(R.id.search_result_top_scrim);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_search_result;
    }
}
