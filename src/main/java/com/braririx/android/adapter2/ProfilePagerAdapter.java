package com.braririx.android.adapter2;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.m;

import com.braririx.android.ui.fragment.explore.ExploreArtistsFragment;
import com.braririx.android.ui.fragment.explore.ExploreEventsFragment;
import com.braririx.android.ui.fragment.explore.ExplorePostsFragment;
import com.braririx.android.ui.fragment.explore.ExploreSongsFragment;

/**
 * The four pages are created once, with the adapter, and m returns the same instance for a given
 * position every time.
 */
public class ProfilePagerAdapter extends m {

    private final Fragment[]
            fragments =
                new Fragment[]{
                    new ExplorePostsFragment(),
                    new ExploreSongsFragment(),
                    new ExploreArtistsFragment(),
                    new ExploreEventsFragment()
                };

    public ProfilePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int c() {
        return fragments.length;
    }

    @Override
    public Fragment m(int position) {
        Fragment result = fragments[position];

        return result;
    }

    /**
     * The typed getters cast by index, so the array order (posts, songs, artists, events) must
     * stay as it is or these casts fail.
     */
    public ExploreArtistsFragment getThirdFragment() {
        return (ExploreArtistsFragment)m(2);
    }

    public ExploreEventsFragment getFourthFragment() {
        return (ExploreEventsFragment)m(3);
    }

    public ExplorePostsFragment getFirstFragment() {
        return (ExplorePostsFragment)m(0);
    }

    public ExploreSongsFragment getSecondFragment() {
        return (ExploreSongsFragment)m(1);
    }

}
