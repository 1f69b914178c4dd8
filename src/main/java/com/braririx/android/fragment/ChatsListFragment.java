package com.braririx.android.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.kennyc.view.MultiStateView;
import com.braririx.android.R;
import com.braririx.android.adapter.UserCommentAdapter;
import com.braririx.android.analytics.AnalyticsLogger;
import com.braririx.android.api.task.ChatListTask;
import com.braririx.android.model.ChatList;
import com.braririx.android.ui.fragment.base.BaseFragment;
import com.braririx.android.util.DimensionUtils;
import com.braririx.android.util.SystemBars;
import com.braririx.android.ui.activity.SearchActivity;
import lib.list.recycler.paging.EndlessScrollListener;

/**
 * Lists chat conversations. The list is reloaded from the start on pull-to-refresh, on each
 * chat-message broadcast and in onResume, and more items are appended as the list scrolls.
 */
public class ChatsListFragment extends BaseFragment {

    private MultiStateView multiStateView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View toolbar;
    private RecyclerView recyclerView;
    private FloatingActionButton newConversationFab;

    private EndlessScrollListener scrollListener;
    private UserCommentAdapter adapter;

    // Reloads the conversation list whenever a chat message arrives.
    private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast can arrive when no usable activity is left, so a reload starts only
            // while one is attached and not destroyed.
            Activity activity = getActivity();
            if (activity != null && !activity.isDestroyed()) {
                loadChats(-1);
            }
        }
    };

    @Override
    public void bindViews(View view) {
        super.bindViews(view);
        multiStateView = view.findViewById(R.id.chat_multi_state_view);
        recyclerView = view.findViewById(R.id.chat_recycler_view);
        newConversationFab = view.findViewById(R.id.chat_new_conversation_fab);
        swipeRefreshLayout = view.findViewById(R.id.chat_swipe_refresh_layout);
        toolbar = view.findViewById(R.id.chat_toolbar);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_chats_list;
    }

    @Override
    public void onContentReady() {
        super.onContentReady();

        // The cast requires the toolbar's parent to be a RelativeLayout. The top margin equal to
        // the status bar height moves the toolbar below the status bar.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) toolbar.getLayoutParams();
        layoutParams.topMargin = SystemBars.getStatusBarHeight(getContext());
        toolbar.setLayoutParams(layoutParams);

        swipeRefreshLayout.setProgressViewOffset(true, 0, DimensionUtils.dpToPx(80));
        swipeRefreshLayout.setOnRefreshListener(() -> loadChats(-1));

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        adapter = new UserCommentAdapter();
        recyclerView.setAdapter(adapter);

        newConversationFab.hide();
        newConversationFab.setOnClickListener(v ->
            startActivity(new Intent(getContext(), SearchActivity.class)
                .putExtra("com.braririx.android.data.bundle.EXTRA_SEARCH_QUERY_TYPE", "user")));

        scrollListener = new EndlessScrollListener(getContext(), recyclerView, layoutManager);
        // The page limit is the int maximum, so paging here is bounded by onLoadMore finding an
        // oldest chat rather than by a page count.
        scrollListener.setTotalCount(Integer.MAX_VALUE);
        scrollListener.setScrollCallback(new EndlessScrollListener.ScrollCallback() {
            @Override
            public void onLoadMore() {
                // With an empty adapter there is no oldest chat, so no further load is started.
                ChatList.Chat item = adapter.getOldestChat();
                if (item != null) {
                    loadChats(item.getTimestamp());
                }
            }

            @Override
            public void onScrollEnd() {

            }
        });

        // This registration is paired with the unregister in onDestroy.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(messageReceiver, new IntentFilter("com.braririx.android.ACTION_CHAT_MESSAGE"));

        AnalyticsLogger.logViewItem(getContext(), "Chat", "Opened chat conversations list");
    }

    /**
     * An oldestMsgTime of -1 reloads from the start: it picks the empty or content state and, when items
     * came back, clears the adapter before adding them. Any other value only appends.
     */
    private void loadChats(int oldestMsgTime) {
        swipeRefreshLayout.setRefreshing(true);
        scrollListener.setLoading(true);
        new ChatListTask(getContext(), oldestMsgTime, chats -> {
            swipeRefreshLayout.setRefreshing(false);
            scrollListener.setLoading(false);

            // The spinner and loading flag are already reset at this point, so a null result
            // leaves the list as it was.
            if (chats == null) return;

            if (chats.isLastPage()) {
                scrollListener.setLoading(true);
            }

            if (oldestMsgTime == -1) {
                if (chats.size() == 0) {
                    multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                } else {
                    multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                    adapter.clearChats();
                }
            }

            adapter.addChats(chats);
        }).execute();
    }

    public void scrollToTop() {
        if (recyclerView == null) return;
        recyclerView.smoothScrollToPosition(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getContext() != null) {
            // Unregistering runs only while getContext() is non-null.
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(messageReceiver);
        }
        newConversationFab.hide();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadChats(-1);
        newConversationFab.show();
    }
}
