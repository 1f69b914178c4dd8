/*
 * Lets the user pick a person from their chat list or from a user search, and then acts on the
 * pick in one of two ways. When the activity was started with shared plain text, tapping a user
 * sends that text as a message and opens the conversation. Otherwise the picked user, and any
 * track passed in, go back to the caller as the result. The list shows chats by default; once the
 * search field is visible, each keystroke replaces the rows with search hits, and closing the
 * search or a chat-message broadcast reloads the chats.
 */
package com.braririx.android.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.kennyc.view.MultiStateView;
import com.braririx.android.R;
import com.braririx.android.api.task.SendMessageTask;
import com.braririx.android.api.task.ChatListTask;
import com.braririx.android.api.task.SearchTask;
import com.braririx.android.model.ChatList;
import com.braririx.android.model.Track;
import com.braririx.android.model.User;
import com.braririx.android.adapter.UserCommentAdapter;
import com.braririx.android.util.DimensionUtils;
import com.braririx.android.util.SystemBars;
import com.braririx.android.ui.activity.base.BaseActivity;

import java.util.ArrayList;

public class PickUserActivity extends BaseActivity {

    private MultiStateView multiStateView;
    private ImageView backArrowImageView;
    private ImageView searchImageView;
    private EditText searchEditText;

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private UserCommentAdapter userAdapter;

    /**
     * Holds the search in flight, so the next keystroke can cancel it before starting another.
     */
    private SearchTask searchTask;

    /**
     * Non-null only when the activity was opened by a plain-text share; it decides what a tap on a
     * user does.
     */
    private String sharedText;

    /**
     * Reloads chats only while the search field is hidden, so incoming messages do not replace
     * search results. Intents without extras are ignored.
     */
    private final BroadcastReceiver chatMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras() == null) {
                return;
            } else if (!isDestroyed() && searchEditText.getVisibility() == View.GONE) {
                loadUsers();
            }
        }
    };

    /**
     * Wraps search hits in the same item type as the chat list, so one adapter shows both. Each
     * row text is "@" plus the username and 0 is passed as the third argument. An empty list gives
     * an empty ChatList.
     */
    private ChatList buildUserItems(final ArrayList<User> users) {
        final ChatList chats = new ChatList();

        for (User user : users) {
            chats.add(new ChatList.Chat(user, '@' + user.getUsername(), 0));
        }

        return chats;
    }

    /**
     * Clears the rows before the request, so stale chats leave the screen at once while the
     * spinner runs.
     */
    private void loadUsers() {
        swipeRefreshLayout.setRefreshing(true);
        userAdapter.clearChats();

        new ChatListTask(this, -1, chats -> {
            swipeRefreshLayout.setRefreshing(false);

            // A null result leaves the list empty and the view state as it was.
            if (chats == null) {
                return;
            } else if (chats.size() == 0) {
                multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
            } else {
                multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                userAdapter.clearChats();
            }

            // This is reached for both empty and non-empty results; adding an empty list leaves
            // the adapter empty under the EMPTY state.
            userAdapter.addChats(chats);
        }).execute();
    }

    private void searchUsers(final String query) {
        // An empty query, such as after deleting the last character, only clears the rows and
        // sends no request.
        if (TextUtils.isEmpty(query)) {
            userAdapter.clearChats();
            return;
        }

        swipeRefreshLayout.setRefreshing(true);
        userAdapter.clearChats();

        // The search for the previous keystroke is cancelled before the new one starts, so typing
        // "a" and then "ab" cancels the "a" task.
        if (searchTask != null) {
            searchTask.cancel(true);
        }

        searchTask = new SearchTask(this, query, result -> {
            final ArrayList<User> users = result.users;

            swipeRefreshLayout.setRefreshing(false);
            if (users == null) {
                return;
            } else if (users.size() == 0) {
                multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
            } else {
                multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                userAdapter.clearChats();
            }

            userAdapter.addChats(buildUserItems(users));
        });
        searchTask.execute();
    }

    @Override
    public void initViews() {
        super.initViews();

        multiStateView = findViewById(R.id.pick_user_multi_state_view);
        backArrowImageView = findViewById(R.id.pick_user_back_arrow_image_view);
        searchImageView = findViewById(R.id.pick_user_search_image_view);
        searchEditText = findViewById(R.id.pick_user_search_edit_text);
        recyclerView = findViewById(R.id.pick_user_recycler_view);
        swipeRefreshLayout = findViewById(R.id.pick_user_swipe_refresh_layout);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_pick_user;
    }

    @Override
    public void initData() {
        super.initData();

        SystemBars.setLightStatusBar(PickUserActivity.this, true);
        SystemBars.setNavigationBarColor(PickUserActivity.this, Color.WHITE);
        SystemBars.setNavigationBarLight(PickUserActivity.this, true);

        final Intent intent = getIntent();
        final String action = intent.getAction();
        final String type = intent.getType();

        // Only an ACTION_SEND of type text/plain sets sharedText; any other launch leaves it null,
        // and the picker returns a result instead.
        if (Intent.ACTION_SEND.equals(action) && type != null && type.equals("text/plain")) {
            sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
        }

        backArrowImageView.setOnClickListener(view -> onBackPressed());

        searchImageView.setOnClickListener(view -> {
            searchEditText.setVisibility(View.VISIBLE);

            // Focus and the soft keyboard are requested 200 ms after the field becomes visible.
            // showSoftInput is skipped if no input method service is returned.
            new Handler().postDelayed(() -> {
                searchEditText.setFocusableInTouchMode(true);
                searchEditText.requestFocus();

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
                }
            }, 200);
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This runs on every change, so each keystroke starts a new search.
                searchUsers(searchEditText.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        swipeRefreshLayout.setProgressViewOffset(true, 0, DimensionUtils.dpToPx(80));
        swipeRefreshLayout.setOnRefreshListener(() -> loadUsers());

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        userAdapter = new UserCommentAdapter(findViewById(android.R.id.content), item -> {
            // In share mode the picker sends the text itself, and only a successful send opens the
            // conversation with the picked user and closes the picker. A failed send shows an
            // error and keeps the picker open.
            if (sharedText != null) {
                // text shared from another app is sent to the picked user
                Toast.makeText(this, getString(R.string.sending_message_to_user, item.getUser().getUsername()), Toast.LENGTH_SHORT).show();
                new SendMessageTask(this, item.getUser().getId(), sharedText, success -> {
                    if (!success) {
                        Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    startActivity(new Intent(this, ChatConversationActivity.class)
                            .putExtra("com.braririx.android.data.bundle.EXTRA_PROFILE_ID", item.getUser().getId()));
                    finish();
                }).execute();
            } else {
                final Intent result = new Intent();
                result.putExtra("com.braririx.android.data.bundle.EXTRA_USER", item.getUser());

                // The track goes back only when the caller supplied one, so the caller receives
                // the same track alongside the picked user.
                if (getIntent().hasExtra("com.braririx.android.data.bundle.EXTRA_TRACK")) {
                    result.putExtra("com.braririx.android.data.bundle.EXTRA_TRACK",
                            (Track) getIntent().getParcelableExtra("com.braririx.android.data.bundle.EXTRA_TRACK"));
                }

                setResult(Activity.RESULT_OK, result);
                finish();
            }
        });
        recyclerView.setAdapter(userAdapter);

        loadUsers();

        // Registered after the adapter and the first load are set up, since onReceive can call
        // loadUsers.
        LocalBroadcastManager.getInstance(this).registerReceiver(chatMessageReceiver, new IntentFilter("com.braririx.android.ACTION_CHAT_MESSAGE"));

        // Callers can open the picker straight into search mode; callOnClick runs the same
        // listener as a tap on the search icon.
        if (intent.getBooleanExtra("com.braririx.android.data.bundle.EXTRA_PICK_USER_START_SEARCH", false)) {
            searchImageView.callOnClick();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open search and shows the chats again; only a second back leaves
        // the activity.
        if (searchEditText.getVisibility() == View.VISIBLE) {
            searchEditText.setVisibility(View.GONE);
            loadUsers();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initData, so the receiver is not left registered after
        // the activity is gone.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(chatMessageReceiver);
    }
}
