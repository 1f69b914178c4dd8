/*
 * Decodes the bundled default profile picture into a Bitmap on the background thread and hands it
 * to the optional callback from onPostExecute.
 */
package com.braririx.android.api.task;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.braririx.android.R;
import com.braririx.android.callback.Callback;

public class DefaultProfilePicTask extends AsyncTask<Void, Void, Bitmap> {

    private final Resources resources;
    private final Callback<Bitmap> callback;

    public DefaultProfilePicTask(Context context, Callback<Bitmap> callback) {
        // The Resources are taken at construction, so the task keeps no reference to the context
        // itself.
        this.resources = context.getResources();
        this.callback = callback;
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        // decodeResource returns null when the resource cannot be decoded, and that null is passed
        // to the callback unchanged.
        return BitmapFactory.decodeResource(resources, R.drawable.default_profile_pic);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        if (callback != null) {
            callback.onResult(bitmap);
        }
    }
}
