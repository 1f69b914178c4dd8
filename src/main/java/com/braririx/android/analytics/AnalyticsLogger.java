/*
 * Sends a "view_item" Firebase Analytics event carrying the given category and data strings, and
 * does nothing when no Context is supplied.
 */
package com.braririx.android.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsLogger {
    public static void logViewItem(Context ctx, String category, String data) {
        if (ctx == null) return;

        Bundle bundle = new Bundle();
        bundle.putString("category", category);
        bundle.putString("data", data);

        FirebaseAnalytics.getInstance(ctx).logEvent("view_item", bundle);
    }
}
