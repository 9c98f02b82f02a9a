package compat;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * Loads drawables for views that draw them by hand.
 */
public abstract class DrawableLoader {

    /**
     * The drawable with the context's theme applied, as ContextCompat loads it.
     */
    public static Drawable getDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }
}
