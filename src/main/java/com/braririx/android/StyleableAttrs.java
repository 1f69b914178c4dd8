package com.braririx.android;

/**
 * The attribute arrays of the app's custom views, as aapt writes them into R.styleable.
 * MorphImageView holds the end drawable at index 0 and the start drawable at index 1.
 */
public final class StyleableAttrs {
    public static final int[] MorphImageView = R.styleable.MorphImageView;
}
