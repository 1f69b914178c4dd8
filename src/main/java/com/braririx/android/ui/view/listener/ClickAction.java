package com.braririx.android.ui.view.listener;

import android.view.View;

/**
 * A click listener whose subclasses implement onClicked instead of onClick.
 */
public abstract class ClickAction implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        onClicked(view);
    }

    public abstract void onClicked(View view);
}
