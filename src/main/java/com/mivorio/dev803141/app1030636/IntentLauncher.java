/*
 * Hands the given intent unchanged to the given activity's startActivity.
 */
package com.mivorio.dev803141.app1030636;

import android.app.Activity;
import android.content.Intent;

public final class IntentLauncher {
    public static void launch(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
