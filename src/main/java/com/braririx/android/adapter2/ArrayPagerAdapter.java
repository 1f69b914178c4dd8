package com.braririx.android.adapter2;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Keeps the caller's array itself, without copying; its length and order set the pages. A page
 * that the fragment manager restored takes its place in the array once shown.
 */
public class ArrayPagerAdapter extends FragmentPagerAdapter {

    private final Fragment[] fragments;

    public ArrayPagerAdapter(Context context, FragmentManager fm, Fragment[] fragments) {
        super(fm);
        this.fragments = fragments;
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
        return fragments[position] = (Fragment) super.instantiateItem(container, position);
    }

}
