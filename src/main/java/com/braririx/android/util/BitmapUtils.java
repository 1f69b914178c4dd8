package com.braririx.android.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;

public class BitmapUtils {
    /**
     * Darkens the bitmap with a translucent black layer that keeps transparent pixels transparent.
     * A mutable bitmap is changed in place and returned; an immutable one is copied first, and the
     * darkened copy is returned.
     */
    public static Bitmap applyDarkFilter(Bitmap bitmap) {
        Bitmap result = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(result).drawColor(Color.argb(102, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
        return result;
    }
}
