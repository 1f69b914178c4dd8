/*
 * Loads images as Bitmaps through Glide and passes them to a Callback, switching to
 * DefaultProfilePicTask when a load fails. loadProfilePicture only builds a per-user URL and hands
 * it to loadImage. renderToBitmap is separate: it draws a View into a new Bitmap.
 */
package com.braririx.android.analytics;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.braririx.android.callback.Callback;
import com.braririx.android.api.task.DefaultProfilePicTask;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public class ImageLoader {
    public static void loadProfilePicture(final Context ctx, int userId, final Callback<Bitmap> callback) {
        String profilePic = "https://www.app-media.example/media/profile-pic/" + userId + ".png";
        loadImage(ctx, profilePic, callback);
    }

    public static void loadImage(final Context ctx, String url, final Callback<Bitmap> callback) {
        // A null Context reports null at once. A destroyed Activity returns without ever calling
        // the callback.
        if (ctx == null) {
            callback.onResult(null);
            return;
        } else if (ctx instanceof Activity && ((Activity) ctx).isDestroyed()) return;
        RequestBuilder<Bitmap> request = Glide.with(ctx).asBitmap();
        request.load(url);
        request.into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                callback.onResult(resource);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                // On failure the callback is not called here; it goes, with the same Context, to a
                // new DefaultProfilePicTask.
                new DefaultProfilePicTask(ctx, callback).execute();
            }
        });
    }

    public static Bitmap renderToBitmap(View view) {
        int width = view.getWidth();
        int height = view.getHeight();
        // Measuring and laying out at the current size makes the draw match what is on screen.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);

        // A width or height of 0, as before layout, makes createBitmap throw. At 4 bytes per
        // pixel, a 1080x1920 view needs about 8.3 MB.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
