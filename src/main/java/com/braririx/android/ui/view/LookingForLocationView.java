/*
 * Placeholder that cycles an emoji in a text view while a location is looked for. Each step runs
 * from a handler on the constructing thread's looper: it fades the current emoji out, swaps in the
 * next one from a shared list, fades it in, then queues the next step. Cycling starts only through
 * setVisibility(VISIBLE). It stops when the view is hidden, or when a step ends while the view is
 * detached or not visible.
 */
package com.braririx.android.ui.view;

import android.animation.Animator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braririx.android.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class LookingForLocationView extends LinearLayout {

    /**
     * Shared by all instances; each construction shuffles it in place, so the order changes for
     * every view built.
     */
    private static final List<String> emojis = Arrays.asList("\ud83d\udccd", "\ud83d\udef0\ufe0f",
            "\ud83d\ude80", "\ud83d\uddfa\ufe0f");
    /**
     * Bound to the looper of the thread that builds the view.
     */
    private final Handler handler = new Handler();
    private final Runnable cycleRunnable = new Runnable() {
        @Override
        public void run() {
            // Marks a step in progress until its fade-in ends, so setVisibility does not start a
            // second step on top of it.
            stepRunning = true;
            //cycle emoji
            emojiIndex++;
            // Wraps past the last entry; for example, with four entries index 3 goes to 0. Because
            // the index is raised before use, the first step shows entry 1, not entry 0.
            if (emojiIndex >= emojis.size()) emojiIndex = 0;

            // One step takes 150 ms of fade-out and 200 ms of fade-in, then 900 ms pass before the
            // next, so the emoji changes about every 1.25 s.
            if (emojiView != null) {
                //fade out
                emojiView.animate()
                        .alpha(0f)
                        .setDuration(150)
                        .setListener(new Animator.AnimatorListener() {
                            @Override public void onAnimationStart(Animator animation) { }
                            @Override public void onAnimationRepeat(Animator animation) { }
                            @Override public void onAnimationCancel(Animator animation) { }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                //swap emoji
                                emojiView.setText(emojis.get(emojiIndex));
                                //fade in
                                emojiView.animate()
                                        .alpha(1f)
                                        .setDuration(200)
                                        .setListener(new Animator.AnimatorListener() {
                                            @Override public void onAnimationStart(Animator animation) { }
                                            @Override public void onAnimationRepeat(Animator animation) { }
                                            @Override public void onAnimationCancel(Animator animation) { }
                                            @Override public void onAnimationEnd(Animator animation) {
                                                stepRunning = false;
                                                // Reposted only after the fade-in ends, so there is
                                                // at most one pending step, and only while the view
                                                // is shown in a window.
                                                if (isAttachedToWindow() && getVisibility() == VISIBLE)
                                                    handler.postDelayed(cycleRunnable, 900);
                                            }
                                        })
                                        .start();
                            }
                        })
                        .start();
            }
        }
    };
    /**
     * Index into emojis of the entry the current step shows.
     */
    private int emojiIndex = 0;
    private boolean stepRunning;
    private View container;
    private TextView emojiView;

    public LookingForLocationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LookingForLocationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        Collections.shuffle(emojis);

        //inflate container
        container = LayoutInflater.from(context).inflate(R.layout.looking_for_location, this,false);
        emojiView = container.findViewById(R.id.looking_for_your_location_emoji_text_view);

        // add the container to the hierarchy
        addView(container);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Hiding drops the pending step. Showing starts a step at once instead of waiting, in place
        // of a pending one; a step still fading goes on by itself.
        if (visibility != VISIBLE) {
            handler.removeCallbacks(cycleRunnable);
        }
        else if (!stepRunning) {
            handler.removeCallbacks(cycleRunnable);
            cycleRunnable.run();
        }
    }
}
