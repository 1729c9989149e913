package android.app.wallpaper;

/**
 * Test support: Robolectric 4.18.1's WallpaperManager shadow names this API 36 class in its
 * method signatures, and SDK 35, the one the tests run on, lacks it. Only its name is needed.
 */
public final class WallpaperDescription {
}
