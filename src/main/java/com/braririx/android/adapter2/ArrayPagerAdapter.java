package com.braririx.android.adapter2;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.m;

/**
 * Keeps the caller's array itself, without copying; its length and order set the pages.
 */
public class ArrayPagerAdapter extends m {

    private final Fragment[] fragments;

    public ArrayPagerAdapter(Context context, FragmentManager fm, Fragment[] fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int c() {
        return fragments.length;
    }

    @Override
    public Fragment m(int position) {
        return fragments[position];
    }

}
