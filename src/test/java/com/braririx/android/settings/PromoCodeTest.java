/*
 * Checks PromoCodeActivity as HomeActivity opens it from a promo_events entry of the explore
 * reply. The checks cover the shown event name, place and date, the coupon, FLAG_SECURE, and the
 * directions and dismiss buttons. promoStartedByHome signs in, gives FakeServer an explore reply
 * holding the given promo events, starts Home and drains every intent it started. It returns the
 * single PromoCodeActivity intent, or null. Tests that start the screen without that intent check
 * its error path and its background colour.
 */
package com.braririx.android.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.braririx.android.R;
import com.braririx.android.testing.AppTest;
import com.braririx.android.testing.FakeServer;
import com.braririx.android.ui.activity.HomeActivity;
import com.braririx.android.ui.activity.PromoCodeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Locale;

/** The promo screen, which the explore events' promo_events open. */
public class PromoCodeTest extends AppTest {

    /**
     * One promo event as JSON; event_time is in seconds, which is why the date assertion below
     * uses the same number times 1000.
     */
    private static final String PROMO = "{\"event_id\":3,\"event_name\":\"Summer Fest\",\"local_name\":\"Blue Club\","
            + "\"event_time\":\"1700000000\",\"event_coupon_code\":\"FEST10\",\"event_latitude\":\"45.5\","
            + "\"event_longitude\":\"9.1\",\"event_image_url\":\"https://images.example/fest.png\"}";

    /** Home opens its tabs, the explore events among them; returns the promo screen it started, if any. */
    private Intent promoStartedByHome(String promoEvents) {
        UploadServer.install();
        signIn(5, "ann");
        // events stays empty, so only the promo_events array decides whether Home opens a promo
        // screen.
        FakeServer.reply("/user/5/explore", "{\"success\":true,\"events\":[],\"promo_events\":[" + promoEvents + "]}");
        start(HomeActivity.class);
        idle();
        Intent promo = null;
        // Home starts other screens too, so every recorded intent is drained and only the promo
        // screen's is kept; an intent without a component is skipped rather than dereferenced.
        for (Intent next = nextStarted(); next != null; next = nextStarted()) {
            if (PromoCodeActivity.class.getName().equals(next.getComponent() == null ? null : next.getComponent().getClassName())) {
                // Fails if Home starts the promo screen twice.
                assertNull("one promo screen", promo);
                promo = next;
            }
        }
        return promo;
    }

    @Test
    public void aPromoEventOpensItsCouponScreen() {
        Intent promo = promoStartedByHome(PROMO);
        assertNotNull(promo);
        PromoCodeActivity screen = start(PromoCodeActivity.class, promo);

        assertEquals("Summer Fest", text(screen, R.id.promo_code_event_name_text_view));
        // 1700000000 s becomes 1700000000000 ms, formatted in the default locale and time zone;
        // the screen must produce the identical string.
        String date = new SimpleDateFormat("MM/dd, HH:mm", Locale.getDefault()).format(1700000000000L);
        assertEquals("Blue Club - " + date, text(screen, R.id.promo_code_event_info_text_view));
        assertEquals("FEST10", text(screen, R.id.promo_code_coupon_text_view));
        // FLAG_SECURE keeps the window, and so the coupon code, out of screenshots and screen
        // recordings.
        assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);

        // no maps app here
        screen.findViewById(R.id.promo_code_get_directions_card_view).performClick();
        // With nothing to handle the directions intent, the screen shows this toast instead of
        // starting an activity.
        assertEquals(app.getString(R.string.google_maps_not_installed), ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.promo_code_dismiss_button).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theBackgroundStopsBlendingOnceItLeavesTheWindow() {
        PromoCodeActivity screen = start(PromoCodeActivity.class);
        View background = screen.findViewById(R.id.promo_code_gradient_bg_view);
        ((ViewGroup) background.getParent()).removeView(background);
        // Removing the view takes it out of the window; the colour read here is the baseline.
        int color = ((ColorDrawable) background.getBackground()).getColor();

        // Five seconds of scheduler time would move any running colour animation on; an unchanged
        // colour shows the blending stopped once the view left the window.
        runFor(5000);
        assertEquals(color, ((ColorDrawable) background.getBackground()).getColor());
    }

    @Test
    public void noPromoEventOpensNothing() {
        // An empty string yields "promo_events":[], so Home starts no promo screen.
        assertNull(promoStartedByHome(""));
    }

    @Test
    public void withoutAnEventThePromoScreenCloses() {
        // Started without an intent there is no event, so the screen toasts the generic error and
        // closes.
        PromoCodeActivity screen = start(PromoCodeActivity.class);
        assertEquals(app.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }
}
