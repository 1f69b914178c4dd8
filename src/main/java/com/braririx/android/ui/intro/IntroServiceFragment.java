/*
 * Intro page that lets the user link a player or skip the intro. Tapping the player row logs the
 * choice and starts LinkToPlayerActivity for a result under request code 985. An OK result for
 * that code, or a tap on the skip button, ends the intro by finishing the IntroductionActivity and
 * opening HomeActivity. bindViews stores the views, so it must run before onContentReady wires the
 * listeners.
 */
package com.braririx.android.ui.intro;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.button.MaterialButton;
import com.braririx.android.R;
import com.braririx.android.ui.fragment.base.BaseFragment;
import com.braririx.android.ui.activity.HomeActivity;
import com.braririx.android.ui.activity.IntroductionActivity;
import com.braririx.android.ui.activity.LinkToPlayerActivity;
import com.braririx.android.analytics.AnalyticsLogger;

public class IntroServiceFragment extends BaseFragment implements View.OnClickListener {
    private View spotifyWrapper;
    private MaterialButton skipButton;

    /**
     * Returns null when detached or hosted by another activity, so callers must check the result.
     */
    private IntroductionActivity getIntroductionActivity() {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof IntroductionActivity) {
            return (IntroductionActivity) activity;
        }
        return null;
    }

    /**
     * Does nothing without an IntroductionActivity host; the transition override fades the home
     * screen in over the closing intro.
     */
    private void finishAndGoHome() {
        IntroductionActivity activity = getIntroductionActivity();
        if (activity != null) {
            activity.finish();
            activity.startActivity(new Intent(activity, HomeActivity.class));
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    @Override
    public void onContentReady() {
        super.onContentReady();
        spotifyWrapper.setOnClickListener(this);
        skipButton.setOnClickListener(v -> finishAndGoHome());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 985 must match the request code passed in onClick; cancelled or other results leave the
        // user on this page.
        if (requestCode == 985 && resultCode == Activity.RESULT_OK) {
            finishAndGoHome();
        }
    }

    @Override
    public void onClick(View view) {
        // The id check keeps any view other than the player row from starting the link flow.
        if (view.getId() != R.id.intro_service_spotify_wrapper) {
            return;
        }

        AnalyticsLogger.logViewItem(view.getContext(), "Chosen player", "spotify");
        startActivityForResult(new Intent(view.getContext(), LinkToPlayerActivity.class).putExtra(
                "com.braririx.android.data.bundle.EXTRA_LINK_TO_PLAYER_NAME",
                "spotify"),
                985);
    }

    @Override
    public void bindViews(View rootView) {
        super.bindViews(rootView);
        spotifyWrapper = rootView.findViewById(R.id.intro_service_spotify_wrapper);
        skipButton = rootView.findViewById(R.id.intro_service_skip_button);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_intro_service;
    }
}
