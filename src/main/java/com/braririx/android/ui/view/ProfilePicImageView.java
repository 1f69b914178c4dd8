/*
 * Circular image view for a picture bitmap that falls back to a drawable from getDefaultImageRes
 * when given null; subclasses override that method to change the fallback. setImageWithFade swaps
 * the image either at once or with a 180 ms fade-out and a 180 ms fade-in; setImage is the instant
 * form.
 */
package com.braririx.android.ui.view;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.braririx.android.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class ProfilePicImageView extends CircleImageView {

    public ProfilePicImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    // Overrideable methods ////////////////////////////////////////////////////////////////////////

    public int getDefaultImageRes() {
        return R.drawable.default_profile_pic;
    }


    // Public methods //////////////////////////////////////////////////////////////////////////////

    public void setImageWithFade(Bitmap image, boolean withFade) {
        // Nothing is changed once the hosting activity is destroyed; for any other context the
        // update always goes on.
        Context context = getContext();
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isDestroyed()) return;
        }

        if (!withFade) {
            if (image != null) {
                setImageBitmap(image);
            }
            else {
                setImageResource(getDefaultImageRes());
            }
            return;
        }

        //Fade out, swap the image, then fade back in
        animate().alpha(0.0f).setDuration(180).setListener(new Animator.AnimatorListener() {
            @Override public void onAnimationStart(Animator animation) { }

            // Clearing the listener on the fade-in matters: the view's animator keeps its
            // listener, so without that the end of the fade-in would run this method again and
            // start another cycle.
            @Override
            public void onAnimationEnd(Animator animation) {
                //set the image
                if (image != null) {
                    setImageBitmap(image);
                } else {
                    setImageResource(getDefaultImageRes());
                }

                //show the image again
                animate().alpha(1.0f).setDuration(180).setListener(null).start();
            }

            @Override public void onAnimationCancel(Animator animation) { }
            @Override public void onAnimationRepeat(Animator animation) { }
        }).start();
    }

    public void setImage(Bitmap image) {
        setImageWithFade(image, false);
    }
}
