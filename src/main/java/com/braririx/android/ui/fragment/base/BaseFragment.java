/*
 * Inflates the layout given by getLayoutId() and then, in onViewCreated, calls three hooks that do
 * nothing by default, in a fixed order: bindViews, onContentReady, onArgumentsReady. Subclasses
 * look up views in bindViews so that onContentReady can use them.
 */
package com.braririx.android.ui.fragment.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

abstract public class BaseFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup container, @androidx.annotation.Nullable Bundle savedInstanceState) {
        return inflater.inflate(this.getLayoutId(), container, false);
    }

    public abstract int getLayoutId();

    public void bindViews(View view) {

    }

    public void onContentReady() {

    }

    public void onArgumentsReady(Bundle bundle) {

    }

    @Override
    public void onViewCreated(View view, @androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews(view);
        onContentReady();
        // This receives savedInstanceState, not getArguments(), so it is null on a first creation.
        onArgumentsReady(savedInstanceState);
    }
}
