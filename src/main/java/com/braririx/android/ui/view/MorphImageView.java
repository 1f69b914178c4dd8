package com.braririx.android.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.braririx.android.R;

/**
 * Swaps between two animated vector drawables read from the MorphImageView attributes.
 */
public class MorphImageView extends AppCompatImageView {

    private AnimatedVectorDrawableCompat startDrawable;
    private AnimatedVectorDrawableCompat endDrawable;
    private int startResId;
    private int endResId;

    public MorphImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(context, attrs);
    }


    // Private methods /////////////////////////////////////////////////////////////////////////////

    private void initFromAttributes(Context context, AttributeSet attrs) {
        // The layout preview gets a stock icon instead of loading the drawables.
        if (isInEditMode()) {
            setImageResource(android.R.drawable.ic_media_play);
            return;
        }

        final TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                    attrs, R.styleable.MorphImageView, 0, 0);

        try {
            // -1 means the attribute is missing.
            endResId = typedArray.getResourceId(R.styleable.MorphImageView_avd_end, -1);
            startResId = typedArray.getResourceId(R.styleable.MorphImageView_avd_start, -1);
        } finally {
            typedArray.recycle();
        }

        endDrawable = AnimatedVectorDrawableCompat.create(getContext(), endResId);
        startDrawable = AnimatedVectorDrawableCompat.create(getContext(), startResId);
        // Both drawables are required. A missing or non-animated resource fails at inflation.
        if (startDrawable == null || endDrawable == null) {
            throw new RuntimeException("Drawable is not a valid AnimatedVectorDrawable");
        }
        // Each takes a state of its own, so playing it leaves unplayed the cached one that later
        // loads copy.
        endDrawable.mutate();
        startDrawable.mutate();

        // Begins in the same state that morphToStart(false) produces.
        setImageDrawable(endDrawable);
    }


    // Public methods //////////////////////////////////////////////////////////////////////////////

    public void morphToStart(boolean withAnimation) {
        if (withAnimation) {
            setImageDrawable(startDrawable);
            if (startDrawable != null) {
                startDrawable.start();
            }
        }
        else {
            // Without animation, the end drawable is shown unstarted, with no animation running. It
            // is loaded again, since one already played shows its last frame.
            if (endDrawable != null) {
                endDrawable = AnimatedVectorDrawableCompat.create(getContext(), endResId);
                endDrawable.mutate();
                setImageDrawable(endDrawable);
            }
        }
    }

    public void morphToEnd(boolean withAnimation) {
        if (withAnimation) {
            setImageDrawable(endDrawable);
            if (endDrawable != null) {
                endDrawable.start();
            }
        }
        else {
            // Without animation, the start drawable is shown unstarted, with no animation running.
            // It is loaded again, since one already played shows its last frame.
            if (startDrawable != null) {
                startDrawable = AnimatedVectorDrawableCompat.create(getContext(), startResId);
                startDrawable.mutate();
                setImageDrawable(startDrawable);
            }
        }
    }
}
