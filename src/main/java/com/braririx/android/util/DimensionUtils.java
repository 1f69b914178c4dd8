package com.braririx.android.util;

import android.content.res.Resources;

public class DimensionUtils {
    /**
     * Converts density-independent pixels to pixels with the screen's density, rounded.
     */
    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
