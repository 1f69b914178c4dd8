/*
 * Shows a one-to-one chat with the user whose id arrives in the launching intent, loading history
 * in batches and adding live messages as they arrive. initData registers a local broadcast
 * receiver, wires the input and a reverse-ordered list, then fetches the first batch with
 * timestamp -1. The interlocutor comes from that fetch's result, and the receiver, the
 * older-history paginator and sendMessage all read it afterwards. onResume clears this
 * conversation's notifications, and onDestroy unregisters the receiver that initData registered.
 */
package com.braririx.android.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.kennyc.view.MultiStateView;
import com.braririx.android.R;
import com.braririx.android.analytics.AnalyticsLogger;
import com.braririx.android.analytics.ImageLoader;
import com.braririx.android.api.task.ConversationFetchTask;
import com.braririx.android.api.task.SendMessageTask;
import com.braririx.android.model.ChatMessage;
import com.braririx.android.model.User;
import com.braririx.android.data.cache.NotificationUtils;
import com.braririx.android.data.prefs.PrefsStore;
import com.braririx.android.ui.activity.base.BaseActivity;
import com.braririx.android.ui.view.ProfilePicImageView;
import com.braririx.android.util.DimensionUtils;
import com.braririx.android.adapter.ChatMessageAdapter;

import lib.list.recycler.paging.EndlessScrollListener;

import java.util.ArrayList;

public class ChatConversationActivity extends BaseActivity {

    private MultiStateView multiStateView;
    private ImageView backArrowImageView;
    private TextView nameTextView;
    private ProfilePicImageView interlocutorImageView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView messagesRecyclerView;
    private EditText messageEditText;
    private ImageView sendImageView;

    private ChatMessageAdapter messageAdapter;
    private EndlessScrollListener paginator;
    private User interlocutor;
    private int profileId;

    /**
     * Adds a broadcast chat message to the list only when its sender id equals the current
     * interlocutor's id, so messages from other conversations are ignored. Until the first fetch
     * sets interlocutor, every broadcast is dropped.
     */
    private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final Bundle extras = intent.getExtras();
            if (extras == null) return;

            if (interlocutor != null) {
                final ChatMessage chatMessage = extras.getParcelable("com.braririx.android.data.bundle.EXTRA_CHAT_MESSAGE");
                if (chatMessage != null && interlocutor.getId() == chatMessage.getSenderId() && messageAdapter != null) {
                    final ArrayList<ChatMessage> newMessage = new ArrayList<>();
                    newMessage.add(chatMessage);

                    // The single message goes in with 0, as in sendMessage, whereas fetched
                    // batches are added with 1.
                    messageAdapter.addMessages(newMessage, 0);
                }
            }
        }
    };

    @Override
    public void initViews() {
        super.initViews();
        multiStateView = findViewById(R.id.chat_multi_state_view);
        backArrowImageView = findViewById(R.id.chat_back_arrow_image_view);
        nameTextView = findViewById(R.id.chat_name_text_view);
        interlocutorImageView = findViewById(R.id.chat_interlocutor_image_view);
        swipeRefreshLayout = findViewById(R.id.chat_swipe_refresh_layout);
        messagesRecyclerView = findViewById(R.id.chat_recycler_view);
        messageEditText = findViewById(R.id.chat_message_edit_text);
        sendImageView = findViewById(R.id.chat_send_message_image_view);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_chat;
    }

    @Override
    public void initData() {
        super.initData();

        LocalBroadcastManager.getInstance(this)
                .registerReceiver(messageReceiver, new IntentFilter("com.braririx.android.ACTION_CHAT_MESSAGE"));

        // get id of who we are chatting with
        profileId = getIntent().getIntExtra("com.braririx.android.data.bundle.EXTRA_PROFILE_ID", -1);
        // -1 is the default returned when the extra is absent, so a launch without it fails here
        // before any view is wired or any fetch starts.
        if (profileId == -1)
            throw new UnsupportedOperationException("Set the User ID");

        // back
        backArrowImageView.setOnClickListener(view -> onBackPressed());

        // adapter and paginator
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true);
        // The layout manager is built with reverseLayout true, so adapter position 0 sits at the
        // bottom next to the input and scrolling up reaches higher positions.
        messagesRecyclerView.setLayoutManager(layoutManager);
        messageAdapter = new ChatMessageAdapter(this);
        messagesRecyclerView.setAdapter(messageAdapter);
        paginator = new EndlessScrollListener(this, messagesRecyclerView, layoutManager);
        // The total is set to Integer.MAX_VALUE so a page count never ends paging. The end of
        // history is marked instead by loadMessages leaving the loading flag set.
        paginator.setTotalCount(Integer.MAX_VALUE);
        paginator.setScrollCallback(new EndlessScrollListener.ScrollCallback() {
            @Override
            public void onScrollEnd() {
                // do nothing
            }

            @Override
            public void onLoadMore() {
                // Older history is requested using the time of the message the adapter returns as
                // last, plus the interlocutor id taken from the first fetch's result.
                final ChatMessage oldest = messageAdapter.getLastMessage();
                loadMessages(oldest.getTime(), interlocutor.getId());
            }
        });

        // swipe refresh layout
        swipeRefreshLayout.setProgressViewOffset(true, 0, DimensionUtils.dpToPx(80));
        // With the pull gesture disabled, the layout serves only as a progress indicator that
        // loadMessages turns on and off.
        swipeRefreshLayout.setEnabled(false);

        // send button color change regarding input text
        messageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty input gives the on-surface-secondary tint and an unclickable icon, and any
                // text gives the secondary tint and a clickable one. The look and the clickability
                // change together on every edit.
                final int color = ContextCompat.getColor(ChatConversationActivity.this, TextUtils.isEmpty(s) ? R.color.colorOnSurfaceSecondary : R.color.colorSecondary);
                sendImageView.setClickable(!TextUtils.isEmpty(s));
                sendImageView.setImageTintList(ColorStateList.valueOf(color));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // send button
        sendImageView.setOnClickListener(v -> {
            final String message = messageEditText.getText().toString();
            // Text over 4096 characters is ignored: nothing is sent and the field keeps its text.
            // For example, 4096 characters are sent but 4097 are not.
            if (!TextUtils.isEmpty(message) && message.length() <= 4096) {
                sendMessage(message);
                // Clearing the field fires onTextChanged with empty text, which makes the send
                // icon unclickable again.
                messageEditText.setText("");
            }
        });

        // cannot send empty messages
        sendImageView.setClickable(false);

        // show first batch of messages
        loadMessages(-1, profileId);

        // analytics
        AnalyticsLogger.logViewItem(this, "Chat", "Opened chat with some other user");
    }

    @Override
    public void onBackPressed() {
        // When opened from a notification, back starts HomeActivity with FLAG_ACTIVITY_CLEAR_TOP,
        // finishes this screen and fades out. Otherwise the default back handling applies.
        if (getIntent().getBooleanExtra("com.braririx.android.data.bundle.EXTRA_LAUNCHED_FROM_NOTIFICATIONS", false)) {
            startActivity(
                    new Intent(this, HomeActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            );
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // clear this conversation's notifications
        NotificationUtils.cancelNotifications(this, profileId);
        // Both calls take the chat partner's profile id, so only this conversation's notifications
        // are removed each time the screen comes back to the foreground.
        NotificationUtils.clearNotifications(this, profileId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This matches the registration in initData, so broadcasts stop reaching the receiver once
        // the activity is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
    }

    /**
     * timestamp is -1 for the first batch; otherwise it is the oldest loaded message's time. userId
     * is the interlocutor's id.
     */
    private void loadMessages(int timestamp, int userId) {
        swipeRefreshLayout.setRefreshing(true);
        paginator.setLoading(true);

        new ConversationFetchTask(this, userId, timestamp, result -> {
            swipeRefreshLayout.setRefreshing(false);
            paginator.setLoading(false);

            // A null result counts as a failed fetch. It shows an error toast and closes the whole
            // screen, whether it was the first batch or an older one.
            if (result == null) {
                Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                if (!result.isHasMore()) {
                    // With no more history, the loading flag that was just cleared is set again
                    // and stays set, the same state the paginator has during a fetch.
                    paginator.setLoading(true);
                }
                // Only a result carrying an interlocutor updates the header and switches the state
                // view to CONTENT. The messages are added either way.
                if (result.getInterlocutor() != null) {
                    interlocutor = result.getInterlocutor();
                    multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                    showInterlocutor();
                }
                messageAdapter.addMessages(result, 1);
            }
        }).execute();
    }

    private void showInterlocutor() {
        // showing full name
        final String fullName = interlocutor.getName() + " " + interlocutor.getSurname();
        nameTextView.setText(fullName);

        // displaying interlocutor image
        ImageLoader.loadProfilePicture(this, interlocutor.getId(), interlocutorImageView::setImage);

        // view when image clicked
        interlocutorImageView.setOnClickListener(view ->
                startActivity(
                        new Intent(this, ProfileActivity.class)
                                .putExtra("com.braririx.android.data.bundle.EXTRA_PROFILE_ID", interlocutor.getId())));
    }

    private void sendMessage(String msg) {
        // The sender is the signed-in user, whose id is stored as a string under "user_id" and
        // parsed here. parseInt throws NumberFormatException if that string is not a number.
        final int userId   = Integer.parseInt(PrefsStore.getInstance().getString(this, "user_id"));
        // Milliseconds are divided down to whole seconds and cast to int; for example, 5,999 ms
        // becomes 5.
        final int unixTime = (int) (System.currentTimeMillis() / 1000L);
        final ChatMessage chatMessage = new ChatMessage(userId, interlocutor.getId(), msg, unixTime);
        final ArrayList<ChatMessage> newMessage = new ArrayList<>();
        newMessage.add(chatMessage);

        // The message appears in the list before the server call. A failed send only shows an
        // error toast and leaves the adapter as it is.
        messageAdapter.addMessages(newMessage, 0);

        new SendMessageTask(this, interlocutor.getId(), msg, success -> {
            if (!success) {
                Toast.makeText(ChatConversationActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
            }
        }).execute();
    }

}
