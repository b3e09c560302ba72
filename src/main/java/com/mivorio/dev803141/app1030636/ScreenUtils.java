package com.mivorio.dev803141.app1030636;

import android.content.Context;

public final class ScreenUtils {
    /**
     * The width is in pixels, not dp, and follows the current orientation.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Large screens (600dp or more on their shorter side) fit the grid's columns to its width.
     */
    public static boolean shouldAdaptColumns(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
