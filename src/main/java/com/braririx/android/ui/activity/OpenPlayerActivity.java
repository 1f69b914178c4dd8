/*
 * Opens a track in the user's chosen streaming app and then closes. It expects a Track extra and
 * closes at once without one. It records a preview listen for the track's post without waiting for
 * the result. It then asks ListenOnLinksTask for links on the stored favourite service and opens
 * the first link's URL with ACTION_VIEW.
 */
package com.braririx.android.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.widget.Toast;

import com.braririx.android.R;
import com.braririx.android.api.task.ListenOnLinksTask;
import com.braririx.android.api.task.ListenPreviewTask;
import com.braririx.android.data.prefs.PrefsStore;
import com.braririx.android.model.Track;
import com.braririx.android.util.SystemBars;
import com.braririx.android.ui.activity.base.BaseActivity;

public class OpenPlayerActivity extends BaseActivity {

    @Override
    public int getLayoutRes() {
        return R.layout.activity_open_player;
    }

    @Override
    public void initData() {
        super.initData();

        SystemBars.setLightStatusBar(OpenPlayerActivity.this, true);
        SystemBars.setNavigationBarColor(OpenPlayerActivity.this, Color.WHITE);
        SystemBars.setNavigationBarLight(OpenPlayerActivity.this, true);

        final Track track = getIntent().getParcelableExtra("com.braririx.android.data.bundle.EXTRA_TRACK");
        if (track == null) {
            finish();
            return;
        }

        new ListenPreviewTask(this, track.getPostId(), success -> {}).execute();

        String service = PrefsStore.getInstance().getString(this, "favourite_streaming_service");
        new ListenOnLinksTask(this, service, track, links -> {
            // The lookup can finish after the user has left, so a finishing or destroyed activity
            // does nothing more.
            if (isFinishing() || isDestroyed()) {
                return;
            } else if (links == null || links.size() == 0) {
                Toast.makeText(OpenPlayerActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                return;
            }

            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(links.get(0).getUrl())));
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }).execute();
    }
}
