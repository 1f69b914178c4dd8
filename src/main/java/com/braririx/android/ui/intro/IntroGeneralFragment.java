/*
 * Shows the general intro page and, when its continue button is tapped, asks the hosting
 * IntroductionActivity to advance to its next page. bindViews stores the button, so it must run
 * before onContentReady attaches the listener.
 */
package com.braririx.android.ui.intro;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.button.MaterialButton;
import com.braririx.android.R;
import com.braririx.android.ui.fragment.base.BaseFragment;
import com.braririx.android.ui.activity.IntroductionActivity;

public class IntroGeneralFragment extends BaseFragment {
    private MaterialButton continueButton;

    @Override
    public void onContentReady() {
        super.onContentReady();
        continueButton.setOnClickListener(v -> {
            FragmentActivity activity = getActivity();
            // Taps are ignored while the fragment is detached or hosted by any other activity.
            if (activity instanceof IntroductionActivity) {
                ((IntroductionActivity) activity).showNextPage();
            }
        });
    }

    @Override
    public void bindViews(View rootView) {
        super.bindViews(rootView);
        continueButton = rootView.findViewById(R.id.intro_general_button);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_intro_general;
    }
}
