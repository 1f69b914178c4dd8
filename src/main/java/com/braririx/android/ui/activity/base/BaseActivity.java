package com.braririx.android.ui.activity.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Subclasses supply the layout and hooks; onCreate is final so this call order always holds.
 */
public abstract class BaseActivity extends AppCompatActivity {

    // Overrideable callbacks //////////////////////////////////////////////////////////////////////

    public abstract int getLayoutRes();
    public void initViews() {}
    public void initData() {}
    /**
     * Overrides that skip super.setup() also skip initData().
     */
    public void setup(Bundle bundle) {
        initData();
    }

    // Lifecycle ///////////////////////////////////////////////////////////////////////////////////

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initViews() so views can be looked up there.
        setContentView(getLayoutRes());
        initViews();
        setup(savedInstanceState);
    }
}
