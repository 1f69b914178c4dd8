/*
 * Backs the explore ViewPager with four pages in fixed order (posts, songs, artists, events) and
 * offers a typed getter for each.
 */
package com.braririx.android.adapter2;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.braririx.android.ui.fragment.explore.ExploreArtistsFragment;
import com.braririx.android.ui.fragment.explore.ExploreEventsFragment;
import com.braririx.android.ui.fragment.explore.ExplorePostsFragment;
import com.braririx.android.ui.fragment.explore.ExploreSongsFragment;

/**
 * The four pages are created once, with the adapter, and getItem returns the same instance for a given
 * position every time. A page that the fragment manager restored takes its place once shown.
 */
public class ExplorePagerAdapter extends FragmentPagerAdapter {

    private final Fragment[]
            fragments =
                new Fragment[]{
                    new ExplorePostsFragment(),
                    new ExploreSongsFragment(),
                    new ExploreArtistsFragment(),
                    new ExploreEventsFragment()
                };

    public ExplorePagerAdapter(FragmentManager fm) {
        super(fm);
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
        // The base class returns the fragment the manager already holds for this position, or else
        // the one getItem gives. Storing it keeps the typed getters pointing at the page actually
        // on screen.
        return fragments[position] = (Fragment) super.instantiateItem(container, position);
    }

    /**
     * The getters go through getItem, so before a page is first shown they return the instance
     * built with the adapter. Each cast holds only while the array order stays posts, songs,
     * artists, events.
     */
    public ExploreArtistsFragment getThirdFragment() {
        return (ExploreArtistsFragment)getItem(2);
    }

    public ExploreEventsFragment getFourthFragment() {
        return (ExploreEventsFragment)getItem(3);
    }

    public ExplorePostsFragment getFirstFragment() {
        return (ExplorePostsFragment)getItem(0);
    }

    public ExploreSongsFragment getSecondFragment() {
        return (ExploreSongsFragment)getItem(1);
    }

}
