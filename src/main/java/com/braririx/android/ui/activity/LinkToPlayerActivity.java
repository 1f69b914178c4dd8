/*
 * Links the user's streaming account through a login page shown in a WebView. initData requires
 * the player-name extra and turns on JavaScript. For the value "spotify" it posts the stored user
 * ID and token to the login page; any other value loads nothing. The page callbacks show a spinner
 * while each page loads. When a finished page's URL starts with the callback address, the choice
 * is saved and the activity returns RESULT_OK and closes.
 */
package com.braririx.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.kennyc.view.MultiStateView;
import com.braririx.android.R;
import com.braririx.android.data.prefs.PrefsStore;
import com.braririx.android.ui.activity.base.BaseActivity;

public class LinkToPlayerActivity extends BaseActivity {

    private MultiStateView multiStateView;
    private WebView webView;

    private void loadSpotifyLogin() {
        // The stored user ID and token are joined as two form fields, user_id and token, and sent
        // as the bytes of the POST body.
        String postData = "user_id=" + PrefsStore.getInstance().getString(this, "user_id")
                + "&token=" + PrefsStore.getInstance().getString(this, "token");

        webView.postUrl("https://music-link.example/players-login/spotify/login-spotify.php", postData.getBytes());

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // This is a prefix check, so the callback address followed by any query string
                // still counts as a completed login.
                if (url.startsWith("https://music-link.example/players-login/spotify/callback.php")) {
                    // user has logged in
                    PrefsStore.getInstance().putString(view.getContext(), "favourite_streaming_service", "spotify");
                    Toast.makeText(LinkToPlayerActivity.this, "Done!", Toast.LENGTH_SHORT).show();
                    setResult(Activity.RESULT_OK, null);
                    finish();
                } else {
                    // Any other finished page is shown so the user can go on with the login steps.
                    multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                multiStateView.setViewState(MultiStateView.ViewState.LOADING);
            }
        });
    }

    @Override
    public void initViews() {
        super.initViews();

        multiStateView = findViewById(R.id.link_to_player_multi_state_view);
        webView = findViewById(R.id.link_to_player_webview);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_link_to_player;
    }

    @Override
    public void initData() {
        super.initData();

        final Intent intent = getIntent();
        // Without the extra the activity shows an error and closes before the WebView is set up.
        if (!intent.hasExtra("com.braririx.android.data.bundle.EXTRA_LINK_TO_PLAYER_NAME")) {
            Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        switch (intent.getStringExtra("com.braririx.android.data.bundle.EXTRA_LINK_TO_PLAYER_NAME")) {
            case "spotify":
                loadSpotifyLogin();
                break;
        }
    }
}
