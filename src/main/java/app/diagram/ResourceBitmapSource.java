/*
 * Loads drawable bitmaps by resource name and caches them, weighed in kilobytes. Repeated get
 * calls for the same name then skip the lookup and decode until the entry is evicted or clear
 * empties the cache.
 */
package app.diagram;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

/**
 * Decodes drawables of the app by name at their pixel size and keeps them in a cache of at most
 * maxKb kilobytes.
 */
public final class ResourceBitmapSource extends BitmapSource {

    private final Context context;
    private final LruCache<String, Bitmap> cache;

    public ResourceBitmapSource(Context context, int maxKb) {
        this.context = context.getApplicationContext();
        this.cache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Weighs each entry in whole kilobytes, at least 1; for example a 2048 by 1024
                // ARGB_8888 bitmap is 8,388,608 bytes, weight 8192.
                return Math.max(1, value.getByteCount() / 1024);
            }
        };
    }

    @Override
    public Bitmap get(String drawableName) {
        if (drawableName == null) return null;
        Bitmap bitmap = cache.get(drawableName);
        if (bitmap != null) return bitmap;
        int id = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
        if (id == 0) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at the stored pixel size rather than scaling for screen density.
        options.inScaled = false;
        bitmap = BitmapFactory.decodeResource(context.getResources(), id, options);
        if (bitmap != null) cache.put(drawableName, bitmap);
        return bitmap;
    }

    @Override
    public void clear() {
        cache.evictAll();
    }
}
