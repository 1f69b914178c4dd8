/*
 * Backs the intro ViewPager with two pages, IntroGeneralFragment then IntroServiceFragment, both
 * created with the adapter.
 */
package com.braririx.android.adapter2;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.braririx.android.ui.intro.IntroGeneralFragment;
import com.braririx.android.ui.intro.IntroServiceFragment;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class SimplePagerAdapter extends FragmentPagerAdapter {

    private final Fragment
            firstFragment = new IntroGeneralFragment(),
            secondFragment = new IntroServiceFragment();

    /**
     * With no instantiateItem override, a restored page is shown as is. getItem is called only for
     * pages the manager does not hold yet, so this list keeps the instances made here either way.
     */
    private final List<Fragment>
            fragments = new LinkedList<>(Arrays.asList(
                    firstFragment,
                    secondFragment
            ));

    public SimplePagerAdapter(AppCompatActivity activity) {
        super(activity.getSupportFragmentManager());
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

}
