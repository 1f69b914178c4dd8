/*
 * Stand-in for i.a.a, a picture colour helper from a library that is not served here (its name is
 * lost to the shrinker): the colours of a picture for a background, a title and a subtitle drawn
 * over it, and whether that background is light. It hands the work on to androidx.palette: the
 * background is the picture's dominant swatch (near-white and near-black colours count too), the
 * text colours are that swatch's title and body text colours. A picture that gives no swatch
 * counts as black, with white text.
 */
package i.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;
import androidx.palette.graphics.Palette;

public class a {

    private final int backgroundColor;
    private final int primaryTextColor;
    private final int secondaryTextColor;

    // The context is part of the callers' shape; palette needs none.
    public a(Context context, Bitmap bitmap) {
        Palette.Swatch swatch = Palette.from(bitmap).clearFilters().generate().getDominantSwatch();
        if (swatch != null) {
            backgroundColor = swatch.getRgb();
            primaryTextColor = swatch.getTitleTextColor();
            secondaryTextColor = swatch.getBodyTextColor();
        } else {
            backgroundColor = Color.BLACK;
            primaryTextColor = Color.WHITE;
            secondaryTextColor = Color.WHITE;
        }
    }

    /** The background colour. */
    public int g() {
        return backgroundColor;
    }

    /** The colour of a title over the background. */
    public int i() {
        return primaryTextColor;
    }

    /** The colour of a subtitle over the background. */
    public int j() {
        return secondaryTextColor;
    }

    /** Whether the background is light. */
    public boolean o() {
        return ColorUtils.calculateLuminance(backgroundColor) > 0.5;
    }
}
