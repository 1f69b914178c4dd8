package com.braririx.android.util;

import android.os.Build;

/**
 * Each flag is fixed once, when the class loads, from the running SDK_INT.
 */
public class VersionFlags {
    // Android M or newer
    public static final boolean IS_MARSHMALLOW_OR_LATER =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

    // Android 7.0 (Nougat or newer)
    public static final boolean IS_NOUGAT_OR_LATER =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;

    // Android Oreo and above
    public static final boolean IS_OREO_OR_LATER =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;

    /**
     * Android 9 (Pie) or newer.
     */
    public static final boolean IS_PIE_OR_LATER =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
}
