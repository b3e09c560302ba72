package com.mivorio.dev803141.app1030636;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

/**
 * Base of the app's screens: builds the content view through setContentView(), applies the detail
 * style overrides and offers the action bar's Up when a parent screen can be reached.
 */
public abstract class MivorioActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate and setContentView, so every view the screen inflates
        // picks up the overrides.
        if (isDetailActivity()) {
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);
        setContentView();
        // The theme must supply an action bar, since Up is set on it during creation.
        getSupportActionBar().setDisplayHomeAsUpEnabled(hasParent());
    }

    /**
     * A parent is reachable when the subclass allows it and the first parent class is not this
     * screen itself.
     */
    private boolean hasParent() {
        String[] parents = getParentClassNamesArray();
        // An empty parent array means no Up.
        return isParentReachable() && parents.length > 0 && !parents[0].equals(getClass().getName());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Checked again so Up is handled only when the arrow is offered.
        if (item.getItemId() == android.R.id.home && hasParent()) {
            // A parent name that is not a class falls through to the default handling.
            try {
                Intent intent = new Intent(this, Class.forName(getParentClassNamesArray()[0]));
                // CLEAR_TOP returns to a running parent instead of stacking a new one. This screen
                // then finishes.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                return true;
            } catch (ClassNotFoundException e) {
            }
        }
        return super.onOptionsItemSelected(item);
    }

    protected void setToolbarTitle(int titleResId) {
        getSupportActionBar().setTitle(titleResId);
    }

    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    public void onDelayedAdLoad() {
    }

    protected abstract void setContentView();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    public abstract String[] getParentClassNamesArray();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    protected abstract boolean isToolbarEnabled();

    public static final class ThemeChecker {
        /**
         * True when the name of the activity's theme contains the word, ignoring case.
         */
        public boolean isTheme(Activity activity, String word) {
            try {
                int theme = activity.getPackageManager()
                        .getActivityInfo(activity.getComponentName(), 0).getThemeResource();
                // Locale.ROOT keeps the match the same whatever the device language.
                return activity.getResources().getResourceEntryName(theme)
                        .toLowerCase(Locale.ROOT).contains(word.toLowerCase(Locale.ROOT));
            } catch (PackageManager.NameNotFoundException e) {
                // An activity the package manager doesn't know never matches.
                return false;
            }
        }
    }
}
