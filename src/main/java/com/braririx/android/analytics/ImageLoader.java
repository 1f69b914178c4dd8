package com.braririx.android.analytics;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.braririx.android.callback.Callback;
import com.braririx.android.api.task.DefaultProfilePicTask;

import d.a.a.c_2;
import d.a.a.i_2;
import d.a.a.q.j.f_2;
import d.a.a.q.k.b;

public class ImageLoader {
    public static void loadProfilePicture(final Context ctx, int userId, final Callback<Bitmap> callback) {
        String profilePic = "https://www.app-media.example/media/profile-pic/" + userId + ".png";
        loadImage(ctx, profilePic, callback);
    }

    public static void loadImage(final Context ctx, String profilePic, final Callback<Bitmap> callback) {
        if (ctx == null) {
            callback.onResult(null);
            return;
        } else if (ctx instanceof Activity && ((Activity) ctx).isDestroyed()) return;
        i_2<Bitmap> target = c_2.v(ctx).m();
        target.x0(profilePic);
        target.r0(new f_2<Bitmap>() {
            @Override
            public void d(Bitmap resource, b<? super Bitmap> transition) {
                callback.onResult(resource);
            }

            @Override
            public void e(Drawable errorDrawable) {
                super.e(errorDrawable);
                new DefaultProfilePicTask(ctx, callback).execute();
            }
        });
    }
}
