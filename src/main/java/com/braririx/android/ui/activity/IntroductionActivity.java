/*
 * Multi-page introduction shown in a pager backed by SimplePagerAdapter. initData styles the
 * system bars and attaches the adapter. showNextPage advances one page when another component
 * calls it. Back steps one page back, or opens the home screen from the first page. A static check
 * reports whether the user has yet to pick a favourite streaming service.
 */
package com.braririx.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;

import com.braririx.android.R;
import com.braririx.android.data.prefs.PrefsStore;
import com.braririx.android.adapter2.SimplePagerAdapter;
import com.braririx.android.ui.activity.base.BaseActivity;
import com.braririx.android.ui.view.IntroductionViewPager;
import com.braririx.android.util.SystemBars;

public class IntroductionActivity extends BaseActivity {
    private IntroductionViewPager viewPager;
    private SimplePagerAdapter pagerAdapter;

    /**
     * Works without an instance; TextUtils.isEmpty is true for both a null and an empty stored
     * value, so either one means the choice is still needed.
     */
    public static boolean needsStreamingServiceChoice(Context context) {
        return TextUtils.isEmpty(PrefsStore.getInstance().getString(context, "favourite_streaming_service"));
    }

    @Override
    public void initViews() {
        super.initViews();

        viewPager = findViewById(R.id.intro_view_pager);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_introduction;
    }

    @Override
    public void initData() {
        super.initData();

        SystemBars.setNavigationBarColor(this, Color.WHITE);
        SystemBars.setLightStatusBar(this, true);
        SystemBars.setNavigationBarLight(this, true);

        pagerAdapter = new SimplePagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
    }

    public void showNextPage() {
        // Moves forward by one page from wherever the pager is; callers decide when the current
        // page is done.
        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
    }

    @Override
    public void onBackPressed() {
        // On the first page, back sends the user to the home screen and leaves this activity in
        // place instead of finishing it.
        if (viewPager.getCurrentItem() == 0) {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
        } else {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        }
    }
}
