/*
 * Backs the home ViewPager with five tabs and a typed getter for each. The last tab is a
 * ProfileFragment for the stored user_id when that preference has a value.
 */
package com.braririx.android.adapter2;

import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.braririx.android.data.prefs.PrefsStore;
import com.braririx.android.fragment.ChatsListFragment;
import com.braririx.android.fragment.ExploreFragment;
import com.braririx.android.fragment.FeedFragment;
import com.braririx.android.fragment.NotificationsFragment;
import com.braririx.android.fragment.ProfileFragment;

/**
 * Five pages in fixed order: FeedFragment, ExploreFragment, ChatsListFragment,
 * NotificationsFragment, then the user page. A page that the fragment manager restored takes its
 * place once shown.
 */
public class HomePagerAdapter extends FragmentPagerAdapter {

    /**
     * These fields keep the instances made with the adapter. After a restore the array may hold
     * other instances, so the getters read the array, not the fields.
     */
    private final FeedFragment
            feedFragment = new FeedFragment();

    private final ExploreFragment
            exploreFragment = new ExploreFragment();

    private final ChatsListFragment
            chatsFragment = new ChatsListFragment();

    private final NotificationsFragment
            notificationsFragment = new NotificationsFragment();

    private final Fragment
            profileFragment;

    private final Fragment[]
            fragments;

    public HomePagerAdapter(AppCompatActivity activity) {
        super(activity.getSupportFragmentManager());

        // A null or empty "user_id" leaves a plain Fragment in the last slot, and getProfileFragment
        // then returns null. A non-numeric value makes Integer.parseInt throw here.
        String userId = PrefsStore.getInstance().getString(activity, "user_id");

        profileFragment = !TextUtils.isEmpty(userId) ? ProfileFragment.newInstance(Integer.parseInt(userId)) : new Fragment();

        // The array order fixes each getter's index: 0 feed, 1 explore, 2 chats, 3 notifications,
        // 4 user page.
        fragments =
                new Fragment[]{
                        feedFragment,
                        exploreFragment,
                        chatsFragment,
                        notificationsFragment,
                        profileFragment
                };
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super.instantiateItem returns the fragment the manager already holds for this position
        // when there is one, and calls getItem only otherwise. Writing it back keeps the getters
        // on the live page.
        return fragments[position] = (Fragment) super.instantiateItem(container, position);
    }

    public ChatsListFragment getChatsFragment() {
        return (ChatsListFragment)fragments[2];
    }

    public ExploreFragment getExploreFragment() {
        return (ExploreFragment)fragments[1];
    }

    public FeedFragment getFeedFragment() {
        return (FeedFragment)fragments[0];
    }

    public NotificationsFragment getNotificationsFragment() {
        return (NotificationsFragment)fragments[3];
    }

    public ProfileFragment getProfileFragment() {
        // Returns null instead of failing the cast when slot 4 holds the plain Fragment, so
        // callers must check for null.
        return fragments[4] instanceof ProfileFragment ? (ProfileFragment)fragments[4] : null;
    }

}
