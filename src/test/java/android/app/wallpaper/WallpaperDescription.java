package android.app.wallpaper;

/**
 * Robolectric 4.18.1's ShadowWallpaperManager names this SDK 36 type in its fields and methods;
 * the SDK 35 framework the tests run on lacks it, so WallpaperManager could not even load. This
 * empty stand-in, on the test class path only, lets the shadow load.
 */
public final class WallpaperDescription {
}
