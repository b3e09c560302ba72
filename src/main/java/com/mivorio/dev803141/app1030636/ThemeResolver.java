/*
 * Reads colorPrimary from a context's theme, following resource references until it reaches the
 * colour value itself.
 */
package com.mivorio.dev803141.app1030636;

import android.content.Context;
import android.util.TypedValue;

public final class ThemeResolver {
    /**
     * The theme's primary colour.
     */
    public static int resolveThemeColor(Context context) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimary, value, true);
        return value.data;
    }
}
