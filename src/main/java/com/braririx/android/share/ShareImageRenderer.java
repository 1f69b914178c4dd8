/*
 * Renders a shareable image for a track. It loads the artwork, inflates a layout sized to 1080 by
 * 1920, and fills it with the artwork, the cleaned track name and artist, and the stored username.
 * It then passes the drawn bitmap to the callback. All of this runs inside ImageLoader's
 * completion callback, so the result arrives later.
 */
package com.braririx.android.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.braririx.android.R;
import com.braririx.android.analytics.ImageLoader;
import com.braririx.android.callback.Callback;
import com.braririx.android.data.prefs.PrefsStore;
import com.braririx.android.model.Track;

public class ShareImageRenderer {

    public static void render(Context context, Track track, Callback<Bitmap> callback) {
        ImageLoader.loadImage(context, track.getArtworkUrl(), bitmap -> {

            View view = LayoutInflater.from(context).inflate(R.layout.shareable_image, null);
            // Sets the root view's bounds by hand before drawing, because the inflated view has no
            // parent to lay it out.
            view.layout(0, 0, 1080, 1920);

            ImageView imageView = view.findViewById(R.id.sharable_image_view);
            TextView titleTextView = view.findViewById(R.id.sharable_image_title_text_view);
            TextView artistTextView = view.findViewById(R.id.sharable_image_artist_text_view);
            TextView usernameOnVibesTextView = view.findViewById(R.id.sharable_image_username_on_vibes_text_view);

            imageView.setImageBitmap(bitmap);
            // Replaces each parenthesised part, together with the spaces around it, with a single
            // space: "Song (Live) Mix" becomes "Song Mix", and "Song (Live)" becomes "Song " with
            // a trailing space.
            titleTextView.setText(track.getName().replaceAll("\\s*\\([^\\)]*\\)\\s*", " "));
            artistTextView.setText(track.getArtist().replaceAll("\\s*\\([^\\)]*\\)\\s*", " "));
            // If no username is stored, null is passed as the format argument, which string
            // formatting prints as the text null.
            usernameOnVibesTextView.setText(context.getString(R.string.username_on, PrefsStore.getInstance().getString(context, "username")));

            Bitmap result = ImageLoader.renderToBitmap(view);
            callback.onResult(result);
        });
    }
}
