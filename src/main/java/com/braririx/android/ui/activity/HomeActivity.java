/*
 * Main tabbed screen: a five-page pager driven by a bottom navigation bar. initData first checks
 * the stored user id and closes the screen if it is missing. Every tab change goes through a
 * select*Tab method, which syncs the nav selection and the pager page, restyles the status bar and
 * logs an analytics event. Tapping the current tab again scrolls its fragment to the top or runs a
 * tab-specific action. Two local broadcast receivers, registered in initData and unregistered in
 * onDestroy, push a feed badge and single-post updates into the feed fragment. onActivityResult
 * sends a chosen post to a user as a chat message.
 */
package com.braririx.android.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.braririx.android.R;
import com.braririx.android.analytics.AnalyticsLogger;
import com.braririx.android.api.task.SendMessageTask;
import com.braririx.android.model.Track;
import com.braririx.android.model.User;
import com.braririx.android.data.prefs.PrefsStore;
import com.braririx.android.adapter2.HomePagerAdapter;
import com.braririx.android.fragment.ChatsListFragment;
import com.braririx.android.fragment.ExploreFragment;
import com.braririx.android.fragment.FeedFragment;
import com.braririx.android.fragment.NotificationsFragment;
import com.braririx.android.fragment.ProfileFragment;
import com.braririx.android.ui.activity.base.BaseActivity;
import com.braririx.android.ui.view.MaterialDesignViewPager;
import com.braririx.android.util.SystemBars;

public class HomeActivity extends BaseActivity {
    private MaterialDesignViewPager viewPager;
    private BottomNavigationView bottomNavigationView;
    private HomePagerAdapter pagerAdapter;
    /**
     * Set by showFeedBadge and cleared only by the feed reselect handler; hideFeedBadge on its own
     * leaves it unchanged.
     */
    private boolean hasFeedBadge = false;
    private final BottomNavigationView.OnNavigationItemSelectedListener navigationItemSelectedListener = menuItem -> {
        // Returning false rejects the tap, so the selected item does not change while the pager is
        // still animating.
        if (viewPager.isAnimating()) {
            return false;
        }

        // Each select*Tab method selects the item again itself, with this listener detached.
        switch (menuItem.getItemId()) {
            case R.id.action_feed:
                selectFeedTab();

                break;
            case R.id.action_explore:
                selectExploreTab();

                break;
            case R.id.action_chats:
                selectChatsTab();

                break;
            case R.id.action_notifications:
                selectNotificationsTab();

                break;
            case R.id.action_profile:
                selectProfileTab();

                break;
        }

        // Any id, including one not listed here, is accepted, so the bar shows it as selected.
        return true;
    };
    /**
     * Runs only when the user taps the tab that is already selected.
     */
    private final BottomNavigationView.OnNavigationItemReselectedListener navigationItemReselectedListener = menuItem -> {
        switch (menuItem.getItemId()) {
            case R.id.action_explore:
                // The adapter's getters can return null, so every branch checks for a fragment
                // before using it.
                ExploreFragment exploreFragment = pagerAdapter.getExploreFragment();

                if (exploreFragment != null) {
                    // On the explore tab, a tap while already at the top opens search; otherwise
                    // it only scrolls to the top.
                    if (exploreFragment.isAtTop()) {
                        startActivity(new Intent(HomeActivity.this, SearchActivity.class));
                    } else {
                        exploreFragment.scrollToTop();
                    }
                }

                break;
            case R.id.action_notifications:
                NotificationsFragment notificationsFragment = pagerAdapter.getNotificationsFragment();

                if (notificationsFragment != null) {
                    notificationsFragment.scrollToTop();
                }

                break;
            case R.id.action_profile:
                ProfileFragment profileFragment = pagerAdapter.getProfileFragment();

                if (profileFragment != null) {
                    profileFragment.scrollToTop();
                }

                break;
            case R.id.action_feed:
                FeedFragment friendsFragment = pagerAdapter.getFeedFragment();

                if (friendsFragment != null) {
                    // On the feed tab, a pending badge means a reload of page 1 and clearing the
                    // flag; with no badge, the jump dialog opens only when the feed holds more
                    // than one item and no dialog is showing.
                    if (hasFeedBadge) {
                        hideFeedBadge();
                        friendsFragment.loadPage(1);

                        hasFeedBadge = false;
                    } else if (!friendsFragment.isDialogShowing() && friendsFragment.getItemCount() > 1) {
                        friendsFragment.showJumpDialog();
                    }
                }

                break;
            case R.id.action_chats:
                ChatsListFragment chatsListFragment = pagerAdapter.getChatsFragment();

                if (chatsListFragment != null) {
                    chatsListFragment.scrollToTop();
                }

                break;
        }
    };
    /**
     * Handles ACTION_UPDATE_FEED by asking the feed fragment, not this activity, to show its
     * badge, and only while the fragment is added.
     */
    private final BroadcastReceiver feedUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            FeedFragment friendsFragment = pagerAdapter.getFeedFragment();

            if (friendsFragment != null && friendsFragment.isAdded()) {
                friendsFragment.showFeedBadge();
            }
        }
    };
    private final BroadcastReceiver trackUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The post and its user both come from extras; nothing is updated unless both are
            // present and the adapter exists.
            Track track = intent.getParcelableExtra("com.braririx.android.data.bundle.EXTRA_TRACK");
            User user = intent.getParcelableExtra("com.braririx.android.data.bundle.EXTRA_USER");

            if (track != null && user != null && pagerAdapter != null) {
                FeedFragment friendsFragment = pagerAdapter.getFeedFragment();

                if (friendsFragment != null) {
                    friendsFragment.updateNestedItem(track, user);
                }
            }
        }
    };

    @Override
    public void initViews() {
        super.initViews();

        viewPager = findViewById(R.id.home_view_pager);
        bottomNavigationView = findViewById(R.id.home_bottom_navigation_view);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_home;
    }

    @Override
    public void initData() {
        super.initData();

        // The stored id can be the literal string "null" as well as empty, so both cases count as
        // missing.
        String userId = PrefsStore.getInstance().getString(this, "user_id");

        // If the user id is somehow missing
        if (TextUtils.isEmpty(userId) || userId.equals("null")) {
            // With no user id, the notification keys are cleared and the screen closes with an
            // error toast before any view is set up.
            PrefsStore.getInstance().clearNotificationKeys(this);

            Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();

            finish();

            return;
        }

        SystemBars.setNavigationBarColor(this, Color.WHITE);
        SystemBars.setNavigationBarLight(this, true);
        SystemBars.setTransparentStatusBar(this, true);
        SystemBars.setLightStatusBar(this, false);

        pagerAdapter = new HomePagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        // An offscreen limit equal to the page count keeps every page attached instead of letting
        // the pager destroy off-screen pages.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        bottomNavigationView.setOnNavigationItemSelectedListener(navigationItemSelectedListener);
        bottomNavigationView.setOnNavigationItemReselectedListener(navigationItemReselectedListener);
        // The listeners are attached first, so this starting selection goes through them like a
        // user tap.
        bottomNavigationView.setSelectedItemId(R.id.action_feed);

        // Both receivers are registered only after the user id check; onDestroy unregisters them.
        LocalBroadcastManager.getInstance(this).registerReceiver(feedUpdateReceiver, new IntentFilter("com.braririx.android.ACTION_UPDATE_FEED"));
        LocalBroadcastManager.getInstance(this).registerReceiver(trackUpdateReceiver, new IntentFilter("com.braririx.android.ACTION_UPDATE_SINGLE_POST"));
    }

    public void hideFeedBadge() {
        bottomNavigationView.removeBadge(R.id.action_feed);
    }

    public void hideChatsBadge() {
        bottomNavigationView.removeBadge(R.id.action_chats);
    }

    public void selectChatsTab() {
        // The listener is detached while the item is selected so that setSelectedItemId does not
        // call back into this method; the pager indices are feed 0, explore 1, chats 2,
        // notifications 3, profile 4.
        bottomNavigationView.setOnNavigationItemSelectedListener(null);
        bottomNavigationView.setSelectedItemId(R.id.action_chats);
        viewPager.setCurrentItem(2);
        bottomNavigationView.setOnNavigationItemSelectedListener(navigationItemSelectedListener);

        // Chats, notifications and profile use the light status bar, while feed and explore switch
        // to a transparent bar with the non-light style.
        SystemBars.setLightStatusBar(this, true);

        AnalyticsLogger.logViewItem(HomeActivity.this, "Bottom NavBar Click", "Chats");
    }

    public void selectExploreTab() {
        bottomNavigationView.setOnNavigationItemSelectedListener(null);
        bottomNavigationView.setSelectedItemId(R.id.action_explore);
        viewPager.setCurrentItem(1);
        bottomNavigationView.setOnNavigationItemSelectedListener(navigationItemSelectedListener);

        SystemBars.setTransparentStatusBar(this, true);
        SystemBars.setLightStatusBar(this, false);

        AnalyticsLogger.logViewItem(HomeActivity.this, "Bottom NavBar Click", "Explore");
    }

    public void selectFeedTab() {
        bottomNavigationView.setOnNavigationItemSelectedListener(null);
        bottomNavigationView.setSelectedItemId(R.id.action_feed);
        viewPager.setCurrentItem(0);
        bottomNavigationView.setOnNavigationItemSelectedListener(navigationItemSelectedListener);

        SystemBars.setTransparentStatusBar(this, true);
        SystemBars.setLightStatusBar(this, false);

        AnalyticsLogger.logViewItem(HomeActivity.this, "Bottom NavBar Click", "Feed");
    }

    public void selectNotificationsTab() {
        bottomNavigationView.setOnNavigationItemSelectedListener(null);
        bottomNavigationView.setSelectedItemId(R.id.action_notifications);
        viewPager.setCurrentItem(3);
        bottomNavigationView.setOnNavigationItemSelectedListener(navigationItemSelectedListener);

        SystemBars.setLightStatusBar(this, true);

        AnalyticsLogger.logViewItem(HomeActivity.this, "Bottom NavBar Click", "Notifications");
    }

    public void selectProfileTab() {
        bottomNavigationView.setOnNavigationItemSelectedListener(null);
        bottomNavigationView.setSelectedItemId(R.id.action_profile);
        viewPager.setCurrentItem(4);
        bottomNavigationView.setOnNavigationItemSelectedListener(navigationItemSelectedListener);

        SystemBars.setLightStatusBar(this, true);

        AnalyticsLogger.logViewItem(HomeActivity.this, "Bottom NavBar Click", "My Profile");
    }

    /**
     * The badge uses the app's badge background and white text, and the flag makes the next feed
     * reselect reload page 1.
     */
    public void showFeedBadge() {
        BadgeDrawable badge = bottomNavigationView.getOrCreateBadge(R.id.action_feed);
        badge.setBackgroundColor(ContextCompat.getColor(this, R.color.bnvBadgeBackground));
        badge.setBadgeTextColor(ContextCompat.getColor(this, android.R.color.white));

        hasFeedBadge = true;
    }

    /**
     * Unlike the feed badge, the chats badge sets no flag, so reselecting chats only scrolls to
     * the top.
     */
    public void showChatsBadge() {
        BadgeDrawable badge = bottomNavigationView.getOrCreateBadge(R.id.action_chats);
        badge.setBackgroundColor(ContextCompat.getColor(this, R.color.bnvBadgeBackground));
        badge.setBadgeTextColor(ContextCompat.getColor(this, android.R.color.white));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 937 with an OK result is handled, and both extras must be present
        // before anything is sent.
        if (requestCode == 937 && resultCode == Activity.RESULT_OK) {
            User user = data.getParcelableExtra("com.braririx.android.data.bundle.EXTRA_USER");
            Track track = data.getParcelableExtra("com.braririx.android.data.bundle.EXTRA_TRACK");

            if (user != null && track != null) {
                // The message body is the post id with a fixed prefix; post id 42 gives
                // "vibes_post_id:42".
                final String trackIdString = "vibes_post_id:" + track.getPostId();
                new SendMessageTask(this, user.getId(), trackIdString, success -> {
                    String feedbackString;

                    if (success) {
                        // The success toast names the recipient as name and surname joined by one
                        // space.
                        feedbackString = getString(R.string.sent_to_name_surname, user.getName() + " " + user.getSurname());
                    } else {
                        feedbackString = getString(R.string.error);
                    }

                    Toast.makeText(HomeActivity.this, feedbackString, Toast.LENGTH_SHORT).show();
                }).execute();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // On any tab but feed, back returns to feed through the nav bar's listener; on feed, it
        // opens the home screen instead of finishing this activity.
        int currentPosition = viewPager.getCurrentItem();

        if (currentPosition != 0) {
            bottomNavigationView.setSelectedItemId(R.id.action_feed);
        } else {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // This matches the registration in initData so the receivers do not outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(feedUpdateReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(trackUpdateReceiver);
    }
}
