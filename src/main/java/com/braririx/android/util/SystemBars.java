/*
 * Helpers that read system bar heights and set the colors, icon shades and layout flags of an
 * activity's status and navigation bars. The icon-shade and color setters consult DarkMode and
 * VersionFlags: they skip changes the platform cannot make and swap plain white for theme colors
 * where dark mode or an older version needs it. Flag changes read, modify and write back the decor
 * view's system UI visibility, so any other flags already set are kept.
 */
package com.braririx.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.braririx.android.R;

public class SystemBars {
    /**
     * getIdentifier returns 0 when the platform has no such dimension, and the height is then
     * reported as 0.
     */
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int resId = resources.getIdentifier("navigation_bar_height", "dimen", "android");

        if (resId > 0) {
            return resources.getDimensionPixelSize(resId);
        }

        return 0;
    }

    /**
     * Same lookup as the navigation bar height; the result is 0 when the dimension is missing.
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int resId = resources.getIdentifier("status_bar_height", "dimen", "android");
        int height = 0;

        if (resId > 0) {
            height = resources.getDimensionPixelSize(resId);
        }

        return height;
    }

    /**
     * Passes alwaysApply as false, so in dark mode this leaves the navigation bar unchanged.
     */
    public static void setNavigationBarLight(Activity activity, boolean lightMode) {
        applyNavigationBarLight(activity, lightMode, false);
    }

    public static void applyNavigationBarLight(Activity activity,
                                               boolean lightMode,
                                               boolean alwaysApply) {
        if (!VersionFlags.IS_OREO_OR_LATER) {
            // Can't change navigation bar icon color before Android Oreo
            return;
        }

        // alwaysApply lets callers force the change even in dark mode.
        if (DarkMode.isDarkMode(activity) && !alwaysApply) {
            return;
        }

        if (lightMode) {
            // Make black navigation bar icons appear
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    activity.getWindow().getDecorView().getSystemUiVisibility() |
                    View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            // An opaque white background goes with the dark icons.
            activity.getWindow().setNavigationBarColor(0xffffffff);
        } else {
            // Make white navigation bar icons appear
            int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
            // Clearing only this bit keeps the other visibility flags in place.
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            activity.getWindow().getDecorView().setSystemUiVisibility(flags);
            activity.getWindow().setNavigationBarColor(ContextCompat.getColor(activity,
                    android.R.color.black));
        }
    }


    public static void setLightStatusBar(Activity activity, boolean lightMode) {
        if (!VersionFlags.IS_MARSHMALLOW_OR_LATER) {
            // Can't change status bar icon color before Android Marshmallow
            return;
        }

        if (DarkMode.isDarkMode(activity)) {
            // If dark mode is on (dark status bar background), don't
            // change the status bar icon color.
            return;
        }

        if (lightMode) {
            // Make black status bar icons appear
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    activity.getWindow().getDecorView().getSystemUiVisibility() |
                            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            // Make white status bar icons appear
            int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            activity.getWindow().getDecorView().setSystemUiVisibility(flags);
        }
    }

    /**
     * Only Color.WHITE is adjusted: in dark mode it becomes R.color.white, and before Oreo the
     * second check overrides either choice with navigationBarColorPreO. Any other color is applied
     * as given.
     */
    public static void setNavigationBarColor(Activity activity, int color) {
        int adjustedColor = color;

        // Use different colors for default white
        if (color == Color.WHITE) {
            adjustedColor = DarkMode.isDarkMode(activity) ?
                    ContextCompat.getColor(activity, R.color.white) :
                    adjustedColor;

            adjustedColor = !VersionFlags.IS_OREO_OR_LATER ?
                    ContextCompat.getColor(activity, R.color.navigationBarColorPreO) :
                    adjustedColor;
        }

        activity.getWindow().setNavigationBarColor(adjustedColor);
    }

    /**
     * FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen bounds, so content can be laid
     * out behind the system bars.
     */
    public static void enableDrawSystemBarBackgrounds(Activity activity) {
        activity.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    /**
     * Any color other than Color.WHITE is applied unchanged.
     */
    public static void setStatusBarColor(Activity activity, int color) {
        int adjustedColor = color;

        if (color == Color.WHITE) {
            // Use the surface color on dark mode and Android Marshmallow or newer,
            // otherwise use the pre-Marshmallow color.
            if (DarkMode.isDarkMode(activity) || VersionFlags.IS_MARSHMALLOW_OR_LATER) {
                adjustedColor = ContextCompat.getColor(activity, R.color.colorSurface);
            } else {
                adjustedColor = ContextCompat.getColor(activity, R.color.statusBarColorPreM);
            }
        }

        activity.getWindow().setStatusBarColor(adjustedColor);
    }

    /**
     * Transparent mode lays content out behind the status bar with a stable layout; turning it off
     * clears those two flags and restores colorPrimaryDark.
     */
    public static void setTransparentStatusBar(Activity activity, boolean transparent) {
        if (transparent) {
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    activity.getWindow().getDecorView().getSystemUiVisibility() |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else {
            int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
            // Since ~A & ~B equals ~(A | B), this one mask clears both layout flags and keeps the
            // rest.
            flags &= ~View.SYSTEM_UI_FLAG_LAYOUT_STABLE &
                    ~View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            activity.getWindow().getDecorView().setSystemUiVisibility(flags);
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity,
                    R.color.colorPrimaryDark));
        }
    }
}
