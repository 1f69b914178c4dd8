/*
 * Profile picture view whose fallback image, shown when a null bitmap is set, is the artist
 * drawable instead of the profile one.
 */
package com.braririx.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.braririx.android.R;

public class ArtistPicImageView extends ProfilePicImageView {

    public ArtistPicImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    // Overrides ///////////////////////////////////////////////////////////////////////////////////

    @Override
    public int getDefaultImageRes() {
        return R.drawable.default_artist_pic;
    }
}
