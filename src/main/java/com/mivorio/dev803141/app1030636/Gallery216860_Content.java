/*
 * Shows a swipeable pager of bundled asset photos, each rendered by a PhotoViewerFragment that the
 * inner adapter builds from three parallel string arrays of file names, titles and captions. One
 * caption flag lives in the activity. It is saved under "CaptionState" and pushed to fragments
 * when pages scroll or are selected, or when the menu toggles it. Wallpaper and share actions,
 * reachable from both the options and context menus, first turn the current page's asset into a
 * real file. Share copies it to private storage behind a FileProvider URI, while wallpaper copies
 * it to the public Pictures folder, registers it with MediaStore and hands it to an ATTACH_DATA
 * chooser. A broadcast receiver registered in onCreate and removed in onDestroy reports success
 * only for the direct WallpaperManager path.
 */
package com.mivorio.dev803141.app1030636;

import android.Manifest;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Detail screen that pages through the photos listed in R.array.Gallery216860_photo_files and
 * offers wallpaper, share and caption toggling; it listens to its own pager through the page change
 * callbacks below.
 */
public class Gallery216860_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
    /**
     * Request code passed to requestPermissions for the storage permission;
     * onRequestPermissionsResult matches on it to resume setting the wallpaper.
     */
    private static final int WALLPAPER_PERMISSION_REQUEST = 2;

    /**
     * Shared helper used to check the activity theme.
     */
    private static MivorioActivity.ThemeChecker themeChecker = new MivorioActivity.ThemeChecker();

    // pager initialization
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager photoPager;

    int pendingIndex = -1;

    /**
     * Read only in onCreate; when true, the pager jumps to the page given by the "index_position"
     * intent extra.
     */
    private boolean scrollToIntentIndex = true;

    /**
     * Computed once per instance from LicenseChecker; when false the wallpaper entries are left
     * out of both menus and setWallpaperAt returns early on both of its paths.
     */
    private boolean wallpaperAllowed = !LicenseChecker.isRestricted();
    private boolean shareAllowed = true;
    /**
     * Initial caption state when no saved state exists; it also decides whether the captions
     * toggle stays in the options menu.
     */
    private boolean captionsByDefault = true;

    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Set just before a direct WallpaperManager.setStream call and cleared on failure or by the
     * receiver, so the success toast appears once per direct attempt and not while no attempt is
     * pending.
     */
    private boolean wallpaperPending = false;

    /**
     * Caption visibility shared by all pages; new fragments read it in getItem, and existing ones
     * are updated through updateFragmentAt or the adapter's weak reference map.
     */
    private boolean captionsVisible = captionsByDefault;

    /**
     * Read by the rationale dialog's OK button; setWallpaperWithPermission sets it to
     * WALLPAPER_PERMISSION_REQUEST before the dialog can appear.
     */
    private int permissionRequestCode;

    /**
     * Obtained in onCreate and handed to each fragment that getItem creates.
     */
    private BitmapCache bitmapCache = null;

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onPageScrolled(int position, float positionOffset, int offsetPixels) {
        // During a drag both the page at position and the one after it can be partly visible, so
        // both get the caption state without animation and a page sliding in already matches.
        updateFragmentAt(position, captionsVisible, false);
        updateFragmentAt(position + 1, captionsVisible, false);
    }

    @Override
    public void onPageSelected(int position) {
        // Drops the pager's reference to the previously active view before the newly selected page
        // is refreshed.
        photoPager.activeView = null;
        updateFragmentAt(position, captionsVisible, false);
    }

    /**
     * Out-of-range positions are ignored, so callers can pass position + 1 past the last page or
     * -1 without a check.
     */
    private void updateFragmentAt(int position, boolean showCaption, boolean animate) {
        if (position >= 0 && position < pagerAdapter.getCount()) {
            // instantiateItem returns the fragment already attached for that position or builds
            // one through getItem, and records it in the adapter's weak reference map.
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(photoPager, position);
            if (fragment != null)
                fragment.setCaptionVisible(showCaption, animate);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics () {
        return getString(R.string.Gallery216860_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics () {
        return "Photo";
    }

    @Override
    protected int getDetailOverridesResId() {
        // Swaps the two unpinned detail styles for their pinned counterparts, so this screen gets
        // the pinned variant of whichever style the base class picks; any other style passes
        // through unchanged.
        int resId = super.getDetailOverridesResId();

        switch (resId) {
            case R.style.DetailOverrides_UnpinnedWithBackgroundImage:
                return R.style.DetailOverrides_PinnedWithBackgroundImage;
            case R.style.DetailOverrides_UnpinnedNoImage:
                return R.style.DetailOverrides_PinnedNoImage;
            default:
                return resId;
        }
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false; // no window coloring in this activity
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // Up/parent navigation is offered only when the shared theme checker reports the
        // "material" theme.
        return themeChecker.isTheme(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        // The page showing when the item is picked decides which photo is acted on; group 1 is
        // wallpaper, group 3 is share, and group 2 is consumed without any action.
        int pagerIndex = photoPager.getCurrentItem();

        if (pagerIndex != -1)
            // group ids match those added in onCreateContextMenu
            switch (menuItem.getGroupId())
            {
                case 1:
                    if (wallpaperAllowed)
                        setWallpaperWithPermission();
                    return true;
                case 3:
                    if (shareAllowed) {
                        Intent intent = createShareChooser(pagerIndex);
                        if (intent != null)
                            startActivity(intent);
                    }
                    return true;
                case 2:
                    return true;
            }
        // Any other group, or a current item of -1, falls through to the base activity.
        return super.onContextItemSelected(menuItem);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery216860_activity_title);

        // A saved state wins over captionsByDefault; the default of true for a missing key matches
        // the initial field value.
        if (savedInstanceState != null)
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        else
            captionsVisible = captionsByDefault;

        bitmapCache = BitmapCache.getInstance(this);

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered before any wallpaper can be set so the success toast can appear; onDestroy
        // unregisters it, and the two calls must stay paired.
        registerReceiver(wallpaperReceiver, intentFilter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        photoPager = findViewById(R.id.pager);

        // A 16 dp gap between pages converted to pixels for the device density, e.g. 32 px at a
        // density of 2.0.
        photoPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        photoPager.setAdapter(pagerAdapter);
        // The activity itself receives scroll and selection callbacks so it can keep caption state
        // in sync.
        photoPager.setOnPageChangeListener(this);

        if (scrollToIntentIndex)
        {
            // -1 means no index was sent, which leaves the pager on page 0; setCurrentItem with
            // false jumps straight to the chosen photo without a scroll animation.
            int idx = -1;
            final Bundle extras = getIntent().getExtras();
            if (extras != null)
                idx = extras.getInt("index_position", -1);
            if (idx != -1)
                photoPager.setCurrentItem(idx, false);
        }

        // The same banner load runs again from onDelayedAdLoad.
        AdBannerHelper.loadBanner(this, findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        // Entries follow the same flags as the options menu; the group id, not the item id,
        // identifies each action in onContextItemSelected.
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperAllowed)
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        if (shareAllowed)
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        // Optional items are removed from the inflated menu rather than hidden, so
        // onOptionsItemSelected cannot receive them.
        if (menu != null) {
            if (!captionsByDefault)
                menu.removeItem(R.id.captions);
            if (!wallpaperAllowed)
                menu.removeItem(R.id.set_as_wallpaper);
        }

        if (shareAllowed) {
            // Share is added in code instead of being inflated, and it is pinned to the action bar
            // with its own icon.
            MenuItem item = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        AdBannerHelper.loadBanner(this, findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        final int id = item.getItemId();
        switch(id)
        {
            // There is no wallpaperAllowed check here because onCreateOptionsMenu removes this
            // item when wallpaper is not allowed.
            case R.id.set_as_wallpaper:
                setWallpaperWithPermission();
                return true;
            case R.id.share:
                // As in the context menu, a null chooser (the copy failed) starts nothing.
                Intent intent = createShareChooser(photoPager.getCurrentItem());
                if (intent != null)
                    startActivity(intent);
                return true;
            case R.id.captions:
                captionsVisible = !captionsVisible;    // toggle the state

                // update our fragments
                final int currentItemIdx = photoPager.getCurrentItem();
                // Only the visible page animates its caption change.
                updateFragmentAt(currentItemIdx, captionsVisible, true);

                // Other live pages are updated silently from the weak reference map, and cleared
                // or missing references are skipped; pages created later pick up captionsVisible
                // in getItem.
                for (int i = 0; i < pagerAdapter.getCount(); ++i)
                {
                    Fragment found = null;
                    final WeakReference< Fragment > reference = pagerAdapter.fragments.get(i);
                    if (reference != null)
                        found = reference.get();
                    final PhotoViewerFragment fragment = (PhotoViewerFragment) found;
                    if (i != currentItemIdx && fragment != null)
                        fragment.setCaptionVisible(captionsVisible, false);
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case WALLPAPER_PERMISSION_REQUEST: {
                // An empty result array means the request was interrupted and is treated like a
                // denial; on a grant, the wallpaper is set for the page that is current when the
                // result arrives.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    setWallpaperAt(photoPager.getCurrentItem());
                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Reads the same key as onCreate; because onRestoreInstanceState runs after onCreate, the
        // value set here is the one kept.
        if (savedInstanceState != null)
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stored under the key read back in onCreate and onRestoreInstanceState.
        if (outState != null)
            outState.putBoolean("CaptionState", captionsVisible);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    /**
     * Class which adapts PhotoViewerFragment's for the ViewPager.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Our photo viewer fragments.
         */
        Map< Integer, WeakReference< Fragment > > fragments = new HashMap< Integer, WeakReference< Fragment > >();

        /**
         * Clears the weak reference for a destroyed page but keeps its key, so later lookups get a
         * reference whose get() returns null and callers skip it.
         */
        @Override
        public void destroyItem(final ViewGroup container, int position, final Object object) {
            super.destroyItem(container,position,object);
            final WeakReference< Fragment > fragment = fragments.get(position);
            if (fragment != null)
                fragment.clear();
        }

        @Override
        public int getCount() {
            // The page count comes from the files array alone, so the titles and captions arrays
            // must hold at least as many entries, since getItem indexes all three with the same
            // position.
            return getResources().getStringArray(R.array.Gallery216860_photo_files).length;
        }

        @Override
        public Fragment getItem(int i) {
            final Resources res = getResources();
            if (res != null) {
                final String[] files = res.getStringArray(R.array.Gallery216860_photo_files);
                final String[] titles = res.getStringArray(R.array.Gallery216860_photo_titles);
                final String[] captions = res.getStringArray(R.array.Gallery216860_photo_captions);
                // The fragment receives the full asset path, the title, the caption, the caption
                // flag current at creation time and the bitmap cache.
                if (files != null && titles != null && captions != null)
                    return PhotoViewerFragment.newInstance("Gallery216860/gallery_1030636_803141_216860/" + files[i], titles[i], captions[i], captionsVisible, bitmapCache);
            }
            // Returns null when resources or any of the three arrays are unavailable.
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns an already attached or restored fragment when there is one
            // and calls getItem only otherwise; either way the map is pointed at that fragment,
            // after the previous reference for the position is cleared.
            Object object = super.instantiateItem(container,position);
            if (object != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) object;
                final WeakReference< Fragment > oldRef = fragments.get(position);
                if (oldRef != null)
                    oldRef.clear();
                this.fragments.put(position, new WeakReference<Fragment>(fragment));
            }
            return object;
        }
    }

    /**
     * Starts the wallpaper flow. If storage permission is already granted, it sets the current
     * page directly. Otherwise it asks for the permission, first showing an explanation dialog
     * when the system says a rationale is due, and the flow continues in
     * onRequestPermissionsResult.
     */
    private void setWallpaperWithPermission() {
        permissionRequestCode = WALLPAPER_PERMISSION_REQUEST;
        // do we have the necessary permission?

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Explain to the user why we need to write the permission.
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which)
                        {
                            case Dialog.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery216860_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                break;
                            default:
                                // cancel = do nothing
                                break;
                        }
                    }
                };
                String explanation = getString(R.string.file_save_permission_request);
                new AlertDialog.Builder(this)
                        .setMessage(explanation)
                        .setPositiveButton(android.R.string.ok, listener)
                        .setNegativeButton(android.R.string.cancel, listener)
                        .create()
                        .show();
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WALLPAPER_PERMISSION_REQUEST);
            }
        } else {
            setWallpaperAt(photoPager.getCurrentItem());
        }
    }

    /**
     * Runs on every ACTION_WALLPAPER_CHANGED broadcast while the activity is registered, but
     * toasts only when wallpaperPending is set, then clears it so one attempt gives at most one
     * toast.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperPending)
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Maps a pager position to its path under the gallery's asset folder, and returns "" for
     * positions outside the array. For example, with five files position 5 returns "", while
     * position 4 returns the folder prefix plus files[4].
     */
    private String getPhotoPath (int position)
    {
        final String[] files = getResources().getStringArray(R.array.Gallery216860_photo_files);
        if (position >= 0 && position < files.length)
        {
            if (files[position] != "")
                return "Gallery216860/gallery_1030636_803141_216860/" + files[position];
        }
        return "";
    }

    /**
     * Uses one of two strategies. Before Gingerbread, unless WallpaperHelper asks for a chooser,
     * the asset is streamed straight into WallpaperManager. Otherwise the photo is copied to
     * public storage, given a MediaStore content URI and offered to other apps through an
     * ATTACH_DATA chooser.
     */
    private void setWallpaperAt(int index) {
        Intent intent;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.useChooser()) {
            if (!wallpaperAllowed)
                return;
            // set the wallpaper directly from the asset
            String target = getPhotoPath(index);
            if (target != "")
            {
                try {
                    // the wallpaper receiver toasts once the change is broadcast
                    wallpaperPending = true;
                    // The stream is closed in finally even if setStream throws; an IOException
                    // from either open or setStream clears the pending flag and shows the failure
                    // toast.
                    InputStream is = getResources().getAssets().open(target);
                    try {
                        WallpaperManager.getInstance(this).setStream(is);
                    } finally {
                        is.close();
                    }
                } catch (IOException ignored) {
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        } else {
            if (!wallpaperAllowed)
                return;
            String target = getPhotoPath(index);
            if (target != "") {
                // The copy is named "wallpaper" plus the asset's extension, with a number added
                // when that name is taken.
                Uri uri = copyPhotoToPictures(index, wallpaperAllowed);

                // The copy helper returns null when the copy failed.
                if (uri == null) {
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    return;
                }
                File file = new File(uri.getPath());
                String path = file.getAbsolutePath();

                Uri pictureUri = null;
                // try to get a content URI from media store matching the specified image path
                Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[] {MediaStore.Images.Media._ID},
                        MediaStore.Images.Media.DATA + "=? ",
                        new String[]{ path }, null);
                // An existing MediaStore row for that path gives a content URI built from its _ID;
                // only the first matching row is used.
                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                    int imageID = cursor.getInt(columnIndex);
                    pictureUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageID));
                }
                else if (file.exists()) {
                    // didn't find it in the media store?
                    // insert a content URI to the image to media store
                    ContentValues values = new ContentValues();
                    // The media scan requested by the copy runs asynchronously, so the row may not
                    // exist yet; inserting one with just the DATA path yields a content URI
                    // straight away.
                    values.put(MediaStore.Images.Media.DATA, path);
                    // insert() returns the URI of the newly inserted row
                    pictureUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }
                // Closed after both branches, because the cursor can be non-null but empty.
                if (cursor != null)
                    cursor.close();

                // Without a content URI, for example when the query matched nothing and the file
                // does not exist, nothing is launched and no toast is shown.
                if (pictureUri != null) {
                    // Make and fire intent for image viewer
                    intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(pictureUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    // Read and write grants let whichever app is chosen open the content URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    final Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    try {
                        startActivity(chooserIntent);
                    } catch (ActivityNotFoundException ex) {
                        // no apps registered for ATTACH_DATA - fall back to another way of setting the wallpaper
                        if (WallpaperHelper.hasAlternative()) {
                            WallpaperHelper.launchAlternative(this);
                        }
                        else {
                            // Last resort when no app handles ATTACH_DATA and no alternative
                            // exists: stream the asset straight into WallpaperManager, as the
                            // pre-Gingerbread path does.
                            try {
                                if (target != "") {
                                    // the wallpaper receiver toasts once the change is broadcast
                                    wallpaperPending = true;
                                    InputStream is = getResources().getAssets().open(target);
                                    try {
                                        WallpaperManager.getInstance(this).setStream(is);
                                    } finally {
                                        is.close();
                                    }
                                }
                            } catch (IOException ignored) {
                                wallpaperPending = false;
                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            } catch (NullPointerException ignored) {
                                // ignored
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Wraps the share intent in a chooser titled with share_using; it returns null when sharing is
     * off or the asset could not be copied, and both callers check for that before startActivity.
     */
    private Intent createShareChooser(int position) {
        if (shareAllowed) {
            Intent intent = createShareIntent(position);
            if (intent != null)
                return Intent.createChooser(intent, getString(R.string.share_using));
        }
        return null;
    }

    private Intent createShareIntent(int position) {
        if (shareAllowed) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            String assetToShare = getPhotoPath(position);
            if (assetToShare != "") {
                // Keeps the extension including its dot, e.g. ".jpg" from "folder/beach.jpg", so
                // the copy is named with the current time in milliseconds followed by ".jpg".
                String ext = assetToShare.substring(assetToShare.lastIndexOf("."));
                String imageFileName = System.currentTimeMillis() + ext;

                // Each share writes a fresh timestamped file in getFilesDir(); FileProvider
                // exposes it under the authority formed by the package name plus ".provider", and
                // the read grant lets the receiving app open it.
                File copyTo = new File(getFilesDir(), imageFileName);
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    is = getAssets().open(assetToShare);
                    byte[] buffer = new byte[1024];
                    int read = 0;

                    fos = new FileOutputStream(copyTo);
                    // The loop stops at the first read that returns 0 or -1.
                    while ((read = is.read(buffer, 0, 1024)) > 0)
                        fos.write(buffer, 0, read);
                    fos.close();
                    is.close();

                    Uri file = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", copyTo);

                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(Intent.EXTRA_STREAM, file);
                    return intent;
                } catch (Exception ex) {
                    // in practice we don't know what exceptions are possible so let's not assume
                    try {
                        // Any failure, from opening the asset through building the URI, ends up
                        // here; the streams that were opened are closed and the method returns
                        // null.
                        if (is != null)
                            is.close();
                        if (fos != null)
                            fos.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        return null;
    }

    private Uri copyPhotoToPictures(int index, boolean isWallpaper) {
        String source = getPhotoPath(index);
        Uri savedFileUri = null;
        if (source != "") {
            Uri sourceUri = Uri.parse(source);
            if (sourceUri != null) {
                // Uri.parse on the relative asset path is used only to pull out the last path
                // segment, the bare file name.
                String assetFilename = sourceUri.getLastPathSegment();
                String assetExt = assetFilename.substring(assetFilename.lastIndexOf("."));

                if (isWallpaper) {
                    if (assetFilename == null || "".equals(assetFilename)) {
                        assetFilename = "wallpaper";
                        assetExt = ".jpg";
                    } else {
                        assetExt = assetFilename.substring(assetFilename.lastIndexOf("."));
                        assetFilename = "wallpaper";
                    }
                } else {
                    if (assetFilename == null || "".equals(assetFilename)) {
                        assetFilename = "image";
                        assetExt = ".jpg";
                    }
                }

                File copyTo = null;
                // Before Froyo the public Pictures directory is built by hand from the external
                // storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                    copyTo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Schönes Wochenende Bilder");
                else
                    copyTo = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Schönes Wochenende Bilder");
                if (!copyTo.exists())
                    copyTo.mkdirs();

                // set the final uri
                String destPath = copyTo.getAbsolutePath();
                if (destPath != null)
                    destPath = buildUniqueFileUri(destPath, assetFilename, assetExt);

                if (destPath != null) {
                    savedFileUri = Uri.parse(destPath);
                    if (savedFileUri != null)
                        copyTo = new File(savedFileUri.getPath());
                    else
                        copyTo = null;
                } else
                    copyTo = null;

                // instigate the copy
                if (copyTo != null) {
                    try {
                        // openFd works only for assets stored uncompressed; any other asset throws
                        // an IOException here, so the method returns null.
                        AssetFileDescriptor fd = getResources().getAssets().openFd(source);
                        copyAssetToFile(fd, copyTo);
                        // Asks the media scanner to index the new file so it appears in MediaStore
                        // and in gallery apps.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, savedFileUri));
                    } catch (IOException ioex) {
                        ioex.printStackTrace();
                        savedFileUri = null;
                    }
                }
            }
        }
        return savedFileUri;
    }

    private static String buildUniqueFileUri(String path, String prefix, String suffix) {
        String filename = prefix + suffix;
        File file = new File(path, filename);
        int counter = 0;
        while (file.exists()) {
            counter++;
            filename = prefix + counter + suffix;
            file = new File(path, filename);
        }
        return "file://" + path + File.separator + filename;
    }

    /**
     * Streams the asset into the target file through buffered streams in 8 KB chunks until end of
     * stream. Read and write errors are logged and rethrown, and both streams are closed in
     * finally. A close error there is also rethrown and replaces any exception already in flight.
     */
    private static void copyAssetToFile(AssetFileDescriptor from, File to) throws IOException {
        OutputStream os = null;
        InputStream is = null;

        try {
            byte[] buffer = new byte[8192];
            is = new BufferedInputStream(from.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(to));

            int count = 0;
            while ((count = is.read(buffer)) != -1)
                os.write(buffer, 0, count);

        } catch (IOException ioe) {
            // some IOException that we couldn't recover from
            ioe.printStackTrace();
            throw ioe;
        } finally {
            try {
                if (is != null)
                    is.close();
                if (os != null)
                    os.close();
            } catch (IOException closeError) {
                closeError.printStackTrace();
                throw closeError;
            }
        }
    }
}
