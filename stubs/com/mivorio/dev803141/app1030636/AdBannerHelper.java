// Stand-in for the ad network's banner: it serves no ad and leaves the banner area empty.
package com.mivorio.dev803141.app1030636;

import android.app.Activity;
import android.widget.LinearLayout;

public final class AdBannerHelper {
    public static void loadBanner(Activity activity, LinearLayout layout) {
    }

    public static void loadBanner(Activity activity, LinearLayout layout, AdConfig.Placement placement) {
    }
}
