/*
 * Sets up an about screen with white system bars and dark bar icons, and opens external pages in a
 * browser. Each public click handler takes a View and passes a fixed address to a shared helper
 * that fires a view intent.
 */
package com.braririx.android.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import com.braririx.android.R;
import com.braririx.android.ui.activity.base.BaseActivity;
import com.braririx.android.util.SystemBars;

public class AboutActivity extends BaseActivity {

    /**
     * Opens a URL in the browser
     *
     * @param url the link to open
     */
    private void openUrl(String url) {
        // The system picks an app to show the parsed address; if no app can handle it,
        // startActivity throws ActivityNotFoundException.
        startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url)));
    }

    // Layout
    @Override
    public int getLayoutRes() {
        return R.layout.activity_about;
    }

    @Override
    public void initData() {
        super.initData();

        // Set the system colors
        // navigation bar
        SystemBars.setNavigationBarColor(this, Color.WHITE);
        // The light flag switches the bar icons to dark so they stay visible on the white
        // background.
        SystemBars.setNavigationBarLight(this, true);
        // status bar
        SystemBars.setStatusBarColor(this, Color.WHITE);
        SystemBars.setLightStatusBar(this, true);
    }

    // Clicks
    public void onBackArrowClick(View view) {
        // The back arrow acts exactly like the system back button.
        onBackPressed();
    }

    public void onAlessioMerelloClick(View view) {
        openUrl("https://linkedin.com/in/contributor-one");
    }

    public void onMatteoLobelloClick(View view) {
        openUrl("https://developer.example");
    }

    public void onEduardoPrattiClick(View view) {
        openUrl("https://designer.example");
    }

    public void onPhilZetClick(View view) {
        openUrl("https://studio.example/");
    }
}
