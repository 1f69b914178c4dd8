/*
 * Background that cycles its color through a resource array. It starts on a random entry, and
 * every 2 s it animates to the next one over 1 s, wrapping back to the start. The array must not
 * be empty, since nextInt(0) throws.
 */
package com.braririx.android.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import androidx.vectordrawable.graphics.drawable.ArgbEvaluator;

import com.braririx.android.R;

import java.util.Random;

public class PromoCodeBackgroundView extends View {

    private final int[] colors;
    private int colorIndex;
    private final Handler handler = new Handler();

    public PromoCodeBackgroundView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PromoCodeBackgroundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        colors = getContext().getResources().getIntArray(R.array.promo_code_bg_colors);

        colorIndex = new Random().nextInt(colors.length);

        setBackgroundColor(colors[colorIndex]);

        // Posts to the looper of the constructing thread. Each run reposts itself until the view
        // leaves its window.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Steps one entry forward with wrap-around; for example, with 3 colors index 2
                // goes to 0, and the animation runs from entry 2 to entry 0.
                int startColor = colors[colorIndex];
                colorIndex++;
                if (colorIndex > colors.length - 1) {
                    colorIndex = 0;
                }
                int endColor = colors[colorIndex];

                ValueAnimator colorAnimator = new ValueAnimator();
                colorAnimator.setIntValues(startColor, endColor);
                // ArgbEvaluator blends each channel separately, so midway values are a mix of the
                // two colors rather than an interpolated integer.
                colorAnimator.setEvaluator(new ArgbEvaluator());
                colorAnimator.addUpdateListener(animation -> PromoCodeBackgroundView.this.setBackgroundColor((int) animation.getAnimatedValue()));
                colorAnimator.setDuration(1000);
                colorAnimator.start();

                handler.postDelayed(this, 2000);
            }
        }, 2000);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The null token removes every pending callback and message, which ends the cycle.
        handler.removeCallbacksAndMessages(null);
    }
}
