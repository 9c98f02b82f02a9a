package app.decor;

import android.content.Context;

/**
 * Decor presets are the small decor items of the decor catalogue, by their ids: a solved daily
 * challenge grants one, and the theme picker shows the ones owned.
 */
public abstract class ImageResolver {

    /**
     * The drawable of the small decor item with this id, as the catalogue names it, or 0 when the
     * catalogue has no such id.
     */
    public static int getImageRes(Context context, int decorId) {
        return DecorStore.getSmallDrawable(context, decorId);
    }

    /**
     * Marks the preset's small decor item owned. Granting it again changes nothing.
     */
    public static void applyDecor(Context context, int presetIndex) {
        DecorStore.markSmallOwned(context, presetIndex);
    }
}
