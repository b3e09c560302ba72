// Robolectric 4.18.1's WallpaperManager shadow names this Android 16 class in its methods, and
// Android 15 lacks it; this empty placeholder lets the shadow load on SDK 35.
package android.app.wallpaper;

/**
 * Left empty, because only its name has to resolve.
 */
public final class WallpaperDescription {
}
