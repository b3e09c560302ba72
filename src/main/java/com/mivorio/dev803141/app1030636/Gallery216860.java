/*
 * Shows a grid of photo thumbnails read from the app's packaged assets. A tap opens a detail
 * screen, and a long press gives a context menu to set the photo as wallpaper or to share it.
 * onCreate sizes the tiles from the display and builds PhotoAdapter, whose view holders send taps
 * to onPhotoSelected and build menus in which the group id selects the action and the item id
 * carries the adapter position. The wallpaper action may first wait for the storage-permission
 * result, then exports the asset, resolves a MediaStore Uri and offers a "set as" chooser, with
 * WallpaperManager as the last resort. The activity and its receiver share the wallpaperSetPending
 * flag, so the receiver shows one success toast per wallpaper set.
 */
package com.mivorio.dev803141.app1030636;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery216860 extends MivorioActivity implements PhotoClickListener {
    /**
     * Computed once when the class loads. The static nested PhotoViewHolder also reads it to
     * decide whether to attach a context menu and whether to add the wallpaper item.
     */
    private static boolean wallpaperEnabled = !LicenseChecker.isRestricted();
    /**
     * Never reassigned in this class, so the share item is offered on every tile.
     */
    private static boolean shareEnabled = true;
    /**
     * WHITE works as an unresolved marker: onCreate replaces it with the theme's color only while
     * it still equals WHITE.
     */
    int themeColor = Color.WHITE;
    private static MivorioActivity.ThemeChecker themeChecker = new MivorioActivity.ThemeChecker();

    PhotoAdapter adapter;
    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView recyclerView;

    private int pendingIndex = -1;
    /**
     * Adapter position saved before a permission request, so onRequestPermissionsResult knows
     * which photo to use once the user answers.
     */
    private int selectedPosition;
    /**
     * Request code reused by the rationale dialog's OK button. It is set to 2 before the dialog
     * appears, and 2 is the code onRequestPermissionsResult handles.
     */
    int pendingRequestCode;
    /**
     * True only while a direct WallpaperManager set is in progress. It is cleared on IOException
     * or by WallpaperSetReceiver after its toast.
     */
    private boolean wallpaperSetPending = false;

    /**
     * Final, so the same instance is registered in onCreate and unregistered in onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();

    private int thumbnailWidth = 0;
    private int columnCount = 0;

    /**
     * Value 1 selects the grid layout manager and the spacing decoration. Any other value gives a
     * plain vertical list.
     */
    private int layoutMode = 1;

    private Uri exportPhoto(int index, boolean forWallpaper) {
        Uri outputUri = null;

        String assetUri = getAssetPath(index);

        if (assetUri != "") {
            Uri uri = Uri.parse(assetUri);
            if (uri != null) {
                String baseName = "";
                String extension = "";
                File directory;

                String fileName = uri.getLastPathSegment();

                // The extension runs from the last dot onward, so "sunset.png" gives ".png". The
                // branches below set it again.
                extension = fileName.substring(fileName.lastIndexOf("."));

                if (forWallpaper) {
                    if (fileName != null && !"".equals(fileName)) {
                        extension = fileName.substring(fileName.lastIndexOf("."));
                    } else {
                        extension = ".jpg";
                    }
                    baseName = "wallpaper";
                } else {
                    if (fileName != null && !"".equals(fileName)) {
                        extension = fileName.substring(fileName.lastIndexOf("."));
                        baseName = fileName;
                    } else {
                        extension = ".jpg";
                        baseName = "image";
                    }
                }

                // From API 8 the platform call gives the public Pictures directory. Older builds
                // join the same path from the storage root by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    directory =
                            new File(
                                    Environment.getExternalStoragePublicDirectory(
                                            Environment.DIRECTORY_PICTURES),
                                    File.separator + "Schönes Wochenende Bilder");
                } else {
                    directory =
                            new File(
                                    Environment.getExternalStorageDirectory()
                                            + File.separator
                                            + "Pictures"
                                            + File.separator
                                            + "Schönes Wochenende Bilder");
                }

                // mkdirs also creates any missing parent folders before the copy is written.
                if (!directory.exists()) {
                    directory.mkdirs();
                }

                String outputFilePath = directory.getAbsolutePath();

                if (outputFilePath != null) {
                    outputFilePath = uniqueFilePath(outputFilePath, baseName, extension);
                }

                if (outputFilePath != null) {
                    outputUri = Uri.parse(outputFilePath);
                }

                File outputFile = null;
                if (outputUri != null) {
                    outputFile = new File(outputUri.getPath());
                }

                if (outputFile != null) {
                    try {
                        // openFd works only for assets stored uncompressed in the package; a
                        // compressed asset makes it throw IOException, and no Uri is returned.
                        copyAsset(getResources().getAssets().openFd(assetUri), outputFile);

                        // Asks the media scanner to index the new file, so the MediaStore lookup
                        // in setAsWallpaper can find it. If no row exists yet, setAsWallpaper
                        // inserts one itself.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outputUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        outputUri = null;
                    }
                }
            }
        }

        return outputUri;
    }

    private static String uniqueFilePath(String outputDir, String baseName, String extension) {
        int i = 0;
        String fileName = baseName + extension;
        File tempFile = new File(outputDir, fileName);

        while (tempFile.exists()) {
            i++;
            fileName = baseName + i + extension;
            tempFile = new File(outputDir, fileName);
        }

        return "file://" + outputDir + File.separator + fileName;
    }

    /**
     * Streams the asset into destFile in 8 KB chunks and closes both streams in the finally block.
     * Any IOException is logged and rethrown, which makes exportPhoto return null.
     */
    private static void copyAsset(AssetFileDescriptor srcAssetFile, File destFile)
            throws IOException {
        InputStream input = null;
        OutputStream output = null;

        try {
            byte[] buf = new byte[8192];
            input = new BufferedInputStream(srcAssetFile.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(destFile));

            int len;
            // read returns -1 at end of stream. The last chunk may be shorter than the buffer, so
            // only len bytes are written.
            while ((len = input.read(buf)) != -1) {
                output.write(buf, 0, len);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
    }

    /**
     * Looks up the full-size file name at photoIndex and adds the gallery's asset folder in front
     * of it. An empty entry comes back without the prefix, and an index outside the array throws
     * ArrayIndexOutOfBoundsException. This array and the thumbnail array used by PhotoAdapter must
     * list the same photos in the same order, because an adapter position indexes both.
     */
    private String getAssetPath(int photoIndex) {
        Resources resources = getResources();
        String[] photoFiles =
                resources.getStringArray(R.array.Gallery216860_photo_files);

        String filePath = photoFiles[photoIndex];
        if (filePath != "") {
            filePath = "Gallery216860/gallery_1030636_803141_216860/" + filePath;
        }

        return filePath;
    }

    /**
     * Does nothing when the feature is off. On API 9 and later, or when WallpaperHelper asks for
     * the chooser, it exports the photo and offers a chooser. Otherwise it streams the asset
     * straight into WallpaperManager.
     */
    private void setAsWallpaper(int index) {
        if (!wallpaperEnabled) { // Wallpaper feature disabled
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.useChooser()) // Hand the exported image to a "set as" chooser
        {
            String assetUri = getAssetPath(index);
            if (assetUri != "") {
                // wallpaperEnabled is always true here because of the early return, so the copy is
                // always named "wallpaper" plus the extension.
                Uri outputUri = exportPhoto(index, wallpaperEnabled);
                // exportPhoto returns null when the copy failed.
                if (outputUri == null) {
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    return;
                }

                // Maps the exported path to a MediaStore content Uri. An existing row gives
                // ".../images/media/<id>". Otherwise a new row is inserted if the file exists. If
                // not, the Uri stays null and nothing is launched.
                File imageFile = new File(outputUri.getPath());
                String imagePath = imageFile.getAbsolutePath();

                ContentResolver resolver = getContentResolver();
                Cursor cursor =
                        resolver.query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[]{Media._ID},
                                Media.DATA + "=? ",
                                new String[]{imagePath},
                                null);

                if (cursor != null && cursor.moveToFirst()) {
                    int baseColumnIndex = cursor.getColumnIndex(Media._ID);
                    int id = cursor.getInt(baseColumnIndex);
                    Uri baseUri = Media.EXTERNAL_CONTENT_URI;
                    outputUri = Uri.withAppendedPath(baseUri, String.valueOf(id));
                } else if (imageFile.exists()) {
                    ContentValues values = new ContentValues();
                    values.put(Media.DATA, imagePath);

                    outputUri = getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
                } else {
                    outputUri = null;
                }
                if (cursor != null) {
                    cursor.close();
                }

                if (outputUri != null) {
                    // ACTION_ATTACH_DATA with an image type lets the user pick an app that uses
                    // the picture, such as a wallpaper setter. The read and write grants let that
                    // app open the content Uri.
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(outputUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    // NEW_TASK is added to the chooser intent itself, not to the inner intent.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    try {
                        startActivity(chooser);
                    } catch (ActivityNotFoundException e) {
                        // Reached only when no activity can handle the chooser. A helper
                        // alternative is tried first, then a direct set from the asset.
                        if (WallpaperHelper.hasAlternative()) {
                            WallpaperHelper.launchAlternative(this);
                        } else {
                            try {
                                if (assetUri != "") {
                                    try {
                                        // Set before setStream so the WALLPAPER_CHANGED broadcast
                                        // that follows triggers the success toast. It is reset on
                                        // failure so a later unrelated change stays silent.
                                        wallpaperSetPending = true;

                                        InputStream assetStream =
                                                getResources().getAssets().open(assetUri);
                                        try {
                                            WallpaperManager.getInstance(this).setStream(assetStream);
                                        } finally {
                                            assetStream.close();
                                        }
                                    } catch (IOException exception) {
                                        wallpaperSetPending = false;
                                        Toast.makeText(
                                                this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
                                                .show();
                                    }
                                }
                            } catch (NullPointerException e1) {
                                //just in case of total weirdness
                            }
                        }
                    }
                }
            }
        } else {
            // Set the wallpaper directly from the asset
            String assetUri = getAssetPath(index);
            // This branch skips export and MediaStore completely. The packaged asset is read
            // straight into the wallpaper.
            if (assetUri != "") {
                try {
                    wallpaperSetPending = true;

                    InputStream assetStream = getResources().getAssets().open(assetUri);
                    try {
                        WallpaperManager.getInstance(this).setStream(assetStream);
                    } finally {
                        assetStream.close();
                    }
                } catch (IOException exception) {
                    wallpaperSetPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Looks up the detail activity class by name when the tile is tapped and passes the tapped
     * position as "index_position". The position goes on unchanged, including -1 from a holder
     * that has no position. CLEAR_TOP brings back an existing instance from the back stack instead
     * of stacking a new one. If the class is missing, the exception is swallowed and the tap does
     * nothing.
     */
    @Override
    public final void onPhotoSelected(int position) {
        try {
            Class<?> detailClass = Class.forName("com.mivorio.dev803141.app1030636.Gallery216860_Content");

            Intent intent = new Intent(this, detailClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);

            IntentLauncher.launch(this, intent);
        } catch (final ClassNotFoundException e) {
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery216860_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Parent navigation is available only when the current theme is reported as "material".
     */
    @Override
    protected boolean isParentReachable() {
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

    /**
     * The menu item id carries the adapter position and the group id the action: 1 is wallpaper, 3
     * is share, and 2 is accepted with no action. A long press on the third tile followed by share
     * gives group 3, id 2. An id equal to INVALID_POSITION (-1) goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = item.getItemId();
        if (position == AdapterView.INVALID_POSITION) {
            return super.onContextItemSelected(item);
        }

        // Code 2 is the request code that onRequestPermissionsResult matches.
        int code = 0;
        switch (item.getGroupId()) {
            case 1:
                if (wallpaperEnabled) {
                    code = 2;

                    pendingRequestCode = code;
                    selectedPosition = position;

                    // Write access is checked because the chooser route copies the photo to shared
                    // storage. Without it, a rationale dialog is shown or the request is made at
                    // once, and the wallpaper is set later from onRequestPermissionsResult.
                    if (ActivityCompat.checkSelfPermission(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) // Checks for needed permissions
                            != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(Gallery216860.this)
                                    .setMessage(getString(R.string.file_save_permission_request));

                            DialogInterface.OnClickListener listener =
                                    new DialogInterface.OnClickListener() { // Called when "OK" the button of the dialog box is clicked
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) // Can be used to check
                                                // which button is
                                                // clicked
                                        {
                                            // Only the positive button starts the request. Cancel
                                            // closes the dialog, so no permission is asked and no
                                            // wallpaper is set.
                                            switch (which) {
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    ActivityCompat.requestPermissions(
                                                            Gallery216860.this, // Calls the request permission
                                                            // result listener
                                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                            pendingRequestCode);
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    };
                            builder
                                    .setPositiveButton(android.R.string.ok, listener) // Sets who's handling the clicks of the button o the dialog box
                                    .setNegativeButton(android.R.string.cancel, listener)
                                    .create()
                                    .show();
                        } else { // Else request permission
                            ActivityCompat.requestPermissions(
                                    Gallery216860.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    code);
                        }
                        // Leaves the switch. The method still returns true, so the menu event
                        // counts as handled while the permission answer is pending.
                        break;
                    } else { // If we already have needed permission
                        // Permission is already granted, so the wallpaper is set right away for
                        // the saved position.
                        setAsWallpaper(selectedPosition);
                    }
                }
                break;

            // Group 2 is consumed without any action and returns true.
            case 2:
                break;

            case 3:
                if (shareEnabled) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND); // The share intent
                    shareIntent.setType("image/jpeg"); // "Image/jpeg" is the mime type for image sharing

                    String filePath = getAssetPath(position);

                    if (filePath != "") {
                        shareIntent.putExtra(
                                Intent.EXTRA_STREAM,
                                Uri.parse(
                                        "content://com.mivorio.dev803141.app1030636.provider.FileAssetProvider/" + filePath));
                        shareIntent =
                                Intent.createChooser(shareIntent, getString(R.string.share_using));
                    } else {
                        shareIntent = null;
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }

        return true;
    }

    /**
     * The receiver is registered before any wallpaper action can start, so every change during the
     * activity's life reaches it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter wallpaperEventFilter =
                new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        this.registerReceiver(wallpaperReceiver, wallpaperEventFilter);

        if (themeColor == Color.WHITE) {
            themeColor = ThemeResolver.resolveThemeColor(this);
        }

        setToolbarTitle(R.string.Gallery216860_activity_title);

        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
            // Starts from a third of the shorter screen side, rounds the number of columns that
            // fit across the width up, then widens the tiles to fill the width. On 2400×1080:
            // min(800, 360) = 360; 2400/360 = 6.67, giving 7 columns; 2400/7 = 342 px per tile.
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            thumbnailWidth = Math.min(display.getWidth()/3, display.getHeight()/3);

            columnCount = display.getWidth() / thumbnailWidth;
            // The double cast keeps the fraction, so any remainder adds a column. A width that
            // divides evenly, such as 1080/360 = 3, adds none.
            if (columnCount < (double)display.getWidth() / thumbnailWidth) {
                columnCount = columnCount + 1;
            }

            // Integer division can leave a few pixels unused, for example 2400 − 7×342 = 6.
            thumbnailWidth = display.getWidth() / columnCount;

            // Item changes never resize the RecyclerView itself, so it can skip re-measuring.
            recyclerView.setHasFixedSize(true);
            switch (layoutMode) {
                case 1:
                    layoutManager = new ColumnGridLayoutManager(this, this.columnCount);
                    break;
                case 0:
                default:
                    layoutManager = new LinearLayoutManager(this);

                    break;
            }
            recyclerView.setLayoutManager(layoutManager);
            // This activity is passed as the click listener, so taps reach onPhotoSelected.
            adapter = new PhotoAdapter(this, thumbnailWidth, this);

            // Spacing is added only in grid mode.
            if (layoutMode == 1) {
                recyclerView.addItemDecoration(
                        new SpacingItemDecoration(this, 4.0f));
            }

            recyclerView.setAdapter(adapter);
        }

        // The banner is loaded here and again in onDelayedAdLoad.
        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        AdBannerHelper.loadBanner(this, adLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        AdBannerHelper.loadBanner(this, adLayout);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate. Without it the receiver would outlive the
        // activity.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Handles only code 2. It sets the wallpaper for the position saved before the request. An
     * empty grantResults, which happens when the request is interrupted, counts as a denial.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) // A switch to see which of the request has been given the result
        {
            case 2: // If it's the result of a request for permission to write to the external storage
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) { // If the users grants permission
                    setAsWallpaper(selectedPosition);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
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
        // The layout must provide R.id.recycler and R.id.contentAdLayout. Without the recycler,
        // onCreate skips the grid setup.
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Binds one tile per entry of the thumbnail index array and loads each image through the
     * shared BitmapCache.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        String[] photoFiles;
        Resources resources;
        private int thumbnailSize;
        private BitmapCache imageLoader = null;
        private PhotoClickListener clickListener;
        /**
         * This is the thumbnail array, not the full-size array read by getAssetPath. Entries at
         * the same position must refer to the same photo.
         */
        int photoArrayId = R.array.Gallery216860_photo_index_files;

        public PhotoAdapter(Context context, int thumbSize, PhotoClickListener listener) {
            inflater = LayoutInflater.from(context);
            imageLoader = BitmapCache.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoArrayId);
            this.thumbnailSize = thumbSize;
            clickListener = listener;
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        /**
         * Builds the asset path, tags the ImageView with it and asks the cache for a drawable. On
         * a hit, the image is set now and the tag cleared. On a miss, the tag stays and the
         * ThumbnailLoadTask handed to the cache holds the view and the path.
         */
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PhotoViewHolder photoHolder = (PhotoViewHolder) holder;
            if (photoHolder != null && photoHolder.thumbnail != null) {
                String itemUri =
                        "Gallery216860/gallery_1030636_803141_216860/"
                                + photoFiles[position];
                ThumbnailLoadTask loadTask = new ThumbnailLoadTask(photoHolder.thumbnail, itemUri);
                photoHolder.thumbnail.setTag(itemUri);
                BitmapDrawable thumb = imageLoader.loadDrawable(itemUri, loadTask);
                if (thumb != null) {
                    photoHolder.thumbnail.setImageDrawable(thumb);
                    photoHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // A new view is inflated from the parent's context and made square at the tile size
            // from onCreate.
            View thumbView =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoAdapter.PhotoViewHolder(thumbView, thumbnailSize, clickListener);
        }

        public static final class PhotoViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener {
            private PhotoClickListener clickListener;
            ImageView thumbnail = null;

            public PhotoViewHolder(View itemView, int thumbSize, PhotoClickListener listener) {
                super(itemView);
                clickListener = listener;
                itemView.setOnClickListener(this);
                // The long-press menu is attached only when at least one action is on, so a menu
                // with only a title never appears.
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                thumbnail = itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Square tiles of thumbSize match the column width computed in onCreate.
                    thumbnail.setLayoutParams(
                            new LinearLayout.LayoutParams(
                                    thumbSize, thumbSize
                            )
                    );
                }
            }

            @Override
            public final void onClick(View view) {
                if (clickListener != null) {
                    // getAdapterPosition returns -1 while the holder has no position, and that
                    // value is passed on as is.
                    int position = getAdapterPosition();
                    clickListener.onPhotoSelected(position);
                }
            }

            @Override
            public final void onCreateContextMenu(
                    ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes each item's id, and onContextItemSelected reads it back. A
                // value of -1 there goes to the superclass.
                int index = getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);

                // Group ids 1 and 3 must match the cases in onContextItemSelected.
                if (wallpaperEnabled) {
                    menu.add(
                            1, /* groupID: */
                            index, /* itemID:  */
                            0, /* order:  */
                            R.string.photo_context_menu_wallpaper
                    );
                }

                if (shareEnabled) {
                    menu.add(
                            3, /* groupID: */
                            index, /* itemID:  */
                            0, /* order:  */
                            R.string.photo_context_menu_share
                    );
                }
            }
        }
    }

    /**
     * A non-static inner class, so it can read and clear the activity's flag. It shows the success
     * toast once per pending set and then clears the flag, so later wallpaper changes stay silent.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG)
                        .show();
                wallpaperSetPending = false;
            }
        }
    }
}
