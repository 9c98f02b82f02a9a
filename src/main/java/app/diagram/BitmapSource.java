package app.diagram;

import android.graphics.Bitmap;

/** Bitmaps of the decor drawables, by drawable name. */
public abstract class BitmapSource {

    /** The bitmap of the drawable with this name, or null when there is none. */
    public abstract Bitmap get(String drawableName);

    /** Drops every cached bitmap. */
    public abstract void clear();
}
