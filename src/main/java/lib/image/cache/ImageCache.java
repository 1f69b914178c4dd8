package lib.image.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.Glide;

/**
 * Clears the images that Glide keeps on disk and in memory.
 */
public class ImageCache {
    private final Context context;

    private ImageCache(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ImageCache with(Context context) {
        return new ImageCache(context);
    }

    /**
     * Must be called on a background thread: the disk cache is cleared on the calling thread, and
     * the memory cache is then cleared on the main thread.
     */
    public void clearCache() {
        final Glide glide = Glide.get(context);
        glide.clearDiskCache();
        new Handler(Looper.getMainLooper()).post(glide::clearMemory);
    }
}
