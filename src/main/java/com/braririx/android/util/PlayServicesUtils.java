package com.braririx.android.util;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public class PlayServicesUtils {
    /**
     * Any result other than ConnectionResult.SUCCESS counts as unavailable.
     */
    public static boolean isPlayServicesAvailable(Context context) {
        return com.google.android.gms.common.e_2.m()
                .g(context) == ConnectionResult.SUCCESS;
    }
}
