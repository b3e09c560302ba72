package com.mivorio.dev803141.app1030636;

import android.app.Activity;
import android.content.Intent;

/**
 * The fallbacks for setting a wallpaper when no app takes ACTION_ATTACH_DATA.
 */
public final class WallpaperHelper {
    /**
     * Whether devices older than API 9 use the "set as" chooser too; they set the stream directly.
     */
    public static boolean useChooser() {
        // Always false as written.
        return false;
    }

    /**
     * Whether the system's wallpaper picker is there for this app.
     */
    public static boolean hasAlternative() {
        // Needs MivorioApplication.onCreate to have run. A null result means no activity takes
        // ACTION_SET_WALLPAPER.
        return MivorioApplication.getInstance().getPackageManager()
                .resolveActivity(new Intent(Intent.ACTION_SET_WALLPAPER), 0) != null;
    }

    public static void launchAlternative(Activity activity) {
        // With no matching activity, startActivity throws ActivityNotFoundException;
        // hasAlternative can rule that out first.
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
