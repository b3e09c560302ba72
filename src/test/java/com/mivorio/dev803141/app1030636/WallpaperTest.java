/*
 * Checks the set-as-wallpaper paths of both screens under Robolectric. With the licence refused,
 * neither screen offers the item. With it granted, the index copies the photo into a public
 * pictures folder and offers the copy to ACTION_ATTACH_DATA. The viewer sets the wallpaper itself
 * when no activity takes that intent, and confirms only once on the change broadcast. Without the
 * storage permission, the index asks for it and shows a rationale first when the platform calls
 * for one. Licence flags are set through reflection, and the index's static flag is restored after
 * each test.
 */
package com.mivorio.dev803141.app1030636;

import static com.mivorio.dev803141.app1030636.IndexScreenTest.FOLDER;
import static com.mivorio.dev803141.app1030636.IndexScreenTest.read;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    /**
     * The folder the index exports into; the tests look for the written files there.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final File pictures = new File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
            "Schönes Wochenende Bilder");

    /** Tests begin behind the licence check by setting the screen's own flag. */
    private static void passLicence(Class<?> screen, Object activity, String flag) throws Exception {
        // Pass null as the activity for a static flag, as with the index's wallpaperEnabled.
        Field field = screen.getDeclaredField(flag);
        field.setAccessible(true);
        field.setBoolean(activity, true);
    }

    @After
    public void restoreLicence() throws Exception {
        // wallpaperEnabled is static, so a value set by one test would carry into the next. It is
        // reset from LicenseChecker's answer after every test.
        Field field = Gallery216860.class.getDeclaredField("wallpaperEnabled");
        field.setAccessible(true);
        field.setBoolean(null, !LicenseChecker.isRestricted());
    }

    private static ContextMenuBuilder indexContextMenu(Gallery216860 index) {
        RecyclerView grid = index.findViewById(R.id.recycler);
        ContextMenuBuilder menu = new ContextMenuBuilder(index);
        // Long-presses the first grid cell, which shows photo_1.jpg.
        grid.getChildAt(0).createContextMenu(menu);
        return menu;
    }

    /** The first photo's wallpaper item: group 1, before Share. */
    private static MenuItem wallpaperItem(Gallery216860 index) {
        MenuItem item = indexContextMenu(index).getItem(0);
        // The wallpaper item sits in group 1 and comes before Share, so its group confirms the
        // licence flag took effect.
        assertEquals(1, item.getGroupId());
        return item;
    }

    @Test
    public void refusedLicenceOffersNoWallpaper() {
        Gallery216860 index = Robolectric.setupActivity(Gallery216860.class);
        // Without passLicence the index menu has just one item.
        assertEquals(1, indexContextMenu(index).size());

        Gallery216860_Content viewer = Robolectric.setupActivity(Gallery216860_Content.class);
        Menu options = new RoboMenu(viewer);
        viewer.onCreateOptionsMenu(options);
        assertNull(options.findItem(R.id.set_as_wallpaper));
        ContextMenuBuilder menu = new ContextMenuBuilder(viewer);
        // The context menu is built with a null view and null info, because only its size is
        // checked.
        viewer.onCreateContextMenu(menu, null, null);
        assertEquals(1, menu.size());
    }

    @Test
    public void indexExportsThePhotoAndOffersItToSetAs() throws Exception {
        // Writing into the public pictures folder needs this permission, so it is granted before
        // exporting.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The index's flag is static, so it is set before the activity exists.
        passLicence(Gallery216860.class, null, "wallpaperEnabled");
        Gallery216860 index = Robolectric.setupActivity(Gallery216860.class);

        index.onContextItemSelected(wallpaperItem(index));
        // The exported file must hold exactly the asset's bytes.
        assertArrayEquals(read(app.getAssets().open(FOLDER + "photo_1.jpg")),
                read(new FileInputStream(new File(pictures, "wallpaper.jpg"))));
        Intent chooser = shadowOf(index).getNextStartedActivity();
        assertEquals(index.getString(R.string.set_as_chooser_title), chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertTrue((chooser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/*", attach.getType());
        // The chooser offers the exported copy through a MediaStore images URI, not through the
        // app's own provider.
        assertTrue(attach.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));

        // A second export of the same photo does not overwrite the first; it is written as
        // wallpaper1.jpg.
        index.onContextItemSelected(wallpaperItem(index));
        assertTrue(new File(pictures, "wallpaper1.jpg").exists());
    }

    @Test
    public void viewerSetsTheWallpaperItselfWhenNothingTakesIt() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With checkActivities on, starting an intent that no registered activity matches throws
        // ActivityNotFoundException. This drives the viewer to its fallback of setting the
        // wallpaper itself.
        shadowOf(app).checkActivities(true);
        Gallery216860_Content viewer = Robolectric.setupActivity(Gallery216860_Content.class);
        // The viewer's flag is an instance field, so it is set on the running activity after
        // setup.
        passLicence(Gallery216860_Content.class, viewer, "wallpaperAllowed");

        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.set_as_wallpaper));
        // The WallpaperManager shadow now holds a system wallpaper bitmap.
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));

        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // The first change broadcast after setting the wallpaper shows the success toast.
        assertEquals(viewer.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // A second broadcast adds no toast, so the confirmation is shown only once.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void withoutPermissionItAsksAndARefusalExportsNothing() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        passLicence(Gallery216860.class, null, "wallpaperEnabled");
        Gallery216860 index = Robolectric.setupActivity(Gallery216860.class);

        index.onContextItemSelected(wallpaperItem(index));
        // With the permission denied, choosing the item requests it under request code 2 instead
        // of exporting.
        assertEquals(2, shadowOf(index).getLastRequestedPermission().requestCode);
        // Simulates the user refusing the request.
        index.onRequestPermissionsResult(2, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertFalse(new File(pictures, "wallpaper.jpg").exists());
    }

    @Test
    public void afterARefusalTheRationaleComesFirst() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Makes the platform report that a rationale should be shown, as it does after an earlier
        // refusal.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        passLicence(Gallery216860.class, null, "wallpaperEnabled");
        Gallery216860 index = Robolectric.setupActivity(Gallery216860.class);

        index.onContextItemSelected(wallpaperItem(index));
        // The rationale dialog appears before any permission request is made.
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(index.getString(R.string.file_save_permission_request),
                ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
        rationale.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Dismissing the rationale with its negative button requests nothing.
        assertNull(shadowOf(index).getLastRequestedPermission());

        index.onContextItemSelected(wallpaperItem(index));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting the rationale leads to the permission request with code 2.
        assertEquals(2, shadowOf(index).getLastRequestedPermission().requestCode);
    }
}
