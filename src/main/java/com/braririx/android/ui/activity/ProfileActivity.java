/*
 * Hosts a ProfileFragment for the profile id passed in the intent, under light system bars, and
 * sends back presses to HomeActivity when the screen was opened from a notification.
 */
package com.braririx.android.ui.activity;

import android.content.Intent;
import android.graphics.Color;

import androidx.fragment.app.FragmentTransaction;

import com.braririx.android.R;
import com.braririx.android.fragment.ProfileFragment;
import com.braririx.android.ui.activity.base.BaseActivity;
import com.braririx.android.util.SystemBars;

public class ProfileActivity extends BaseActivity {


    @Override
    public void initViews() {
        super.initViews();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_profile;
    }

    @Override
    public void initData() {
        super.initData();

        // Status/navigation bar
        SystemBars.setLightStatusBar(this, true);
        SystemBars.setNavigationBarColor(this, Color.WHITE);
        SystemBars.setNavigationBarLight(this, true);

        // Show profile
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // -1 is passed to the fragment when the profile id extra is absent.
        transaction.add(
                R.id.profile_fragment_container,
                ProfileFragment.newInstance(getIntent().getIntExtra("com.braririx.android.data.bundle.EXTRA_PROFILE_ID", -1))
        );
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        // Follows the same rule as PostActivity.closeActivity: CLEAR_TOP returns to a home screen
        // already in the task, and the fade replaces the default transition.
        if (getIntent().getBooleanExtra("com.braririx.android.data.bundle.EXTRA_LAUNCHED_FROM_NOTIFICATIONS", false)) {
            startActivity(new Intent(this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else {
            super.onBackPressed();
        }
    }
}
