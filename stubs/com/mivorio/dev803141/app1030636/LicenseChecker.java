// Stand-in for the licence service, which can't be had here: it always refuses, so the
// licensed features (setting a wallpaper) stay off.
package com.mivorio.dev803141.app1030636;

public final class LicenseChecker {
    public static boolean isRestricted() {
        return true;
    }
}
