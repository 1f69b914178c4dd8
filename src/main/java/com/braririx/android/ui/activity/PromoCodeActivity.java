/*
 * Shows one promo event full screen: its image as background, its name, venue with time, and
 * coupon code, plus a card that asks Google Maps to navigate to the event and a button that closes
 * the screen. initViews only stores view references, and initData reads those fields, so it must
 * run after initViews. initData also secures the window and pads the content clear of the system
 * bars before it reads the event from the intent.
 */
package com.braririx.android.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.braririx.android.R;
import com.braririx.android.model.PromoEvent;
import com.braririx.android.ui.activity.base.BaseActivity;
import com.braririx.android.util.SystemBars;

import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Shows one promo event passed in the intent full screen. If the extra is missing, it shows
 * an error toast and closes.
 */
public class PromoCodeActivity extends BaseActivity {

    // views
    private View contentWrapper;
    private ImageView backgroundImageView;
    private TextView eventNameTextView;
    private TextView eventInfoTextView;
    private TextView couponTextView;
    private CardView directionsCardView;
    private Button dismissButton;

    @Override
    public void initViews() {
        super.initViews();

        contentWrapper = findViewById(R.id.promo_code_content_wrapper);
        findViewById(R.id.promo_code_gradient_bg_view);
        backgroundImageView = findViewById(R.id.promo_code_background_image_view);
        eventNameTextView = findViewById(R.id.promo_code_event_name_text_view);
        eventInfoTextView = findViewById(R.id.promo_code_event_info_text_view);
        TextView eventAddressTextView = findViewById(R.id.promo_code_event_address_text_view);
        couponTextView = findViewById(R.id.promo_code_coupon_text_view);
        directionsCardView = findViewById(R.id.promo_code_get_directions_card_view);
        dismissButton = findViewById(R.id.promo_code_dismiss_button);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_promo_code;
    }

    @Override
    public void initData() {
        super.initData();

        SystemBars.enableDrawSystemBarBackgrounds(this);
        // FLAG_SECURE keeps the window, coupon code included, out of screenshots and off
        // non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        // This window draws the system bar backgrounds, so the content wrapper gets top and bottom
        // margins equal to the bar heights. The params object is changed in place, and the cast
        // holds only while the wrapper's parent is a FrameLayout.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) contentWrapper.getLayoutParams();
        layoutParams.topMargin = SystemBars.getStatusBarHeight(this);
        layoutParams.bottomMargin = SystemBars.getNavigationBarHeight(this);

        PromoEvent promoEvent = (PromoEvent) getIntent().getSerializableExtra("com.braririx.android.data.bundle.EXTRA_PROMO_EVENT");

        // With no event there is nothing to show; the return after finish() keeps the code below
        // from dereferencing null.
        if (promoEvent == null) {
            Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        Glide.with(backgroundImageView)
                .load(promoEvent.getImageUrl())
                .into(backgroundImageView);

        eventNameTextView.setText(promoEvent.getName());
        // Two-digit month and day, then 24-hour time, e.g. "03/05, 14:07", so eventInfo reads like
        // "Venue - 03/05, 14:07".
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd, HH:mm", Locale.getDefault());
        String dateString = dateFormat.format(promoEvent.getTimestamp());
        String eventInfo = promoEvent.getVenueName() + " - " + dateString;
        couponTextView.setText(promoEvent.getCouponCode());
        eventInfoTextView.setText(eventInfo);

        directionsCardView.setOnClickListener(v -> {
            // Locale.ENGLISH forces a dot as the decimal separator whatever the device locale; %f
            // writes six decimals, so latitude 45.5 and longitude 9.25 give
            // "google.navigation:q=45.500000,9.250000".
            Uri gmmIntentUri = Uri.parse(String.format(Locale.ENGLISH, "google.navigation:q=%f,%f", promoEvent.getLatitude(), promoEvent.getLongitude()));
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapIntent.setPackage("com.google.android.apps.maps");
            // setPackage limits the intent to the Google Maps app, and resolveActivity returns
            // null when it is absent, so a toast is shown instead of starting an activity that
            // cannot be found.
            if (mapIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(mapIntent);
            } else {
                Toast.makeText(this, R.string.google_maps_not_installed, Toast.LENGTH_SHORT).show();
            }
        });

        dismissButton.setOnClickListener(v -> finish());
    }
}
