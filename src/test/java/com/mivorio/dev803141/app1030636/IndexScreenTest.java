/*
 * Drives the index screen Gallery216860 under Robolectric while thumbnails decode synchronously.
 * It checks the number of cells and columns, each thumbnail's scale against its asset, and that a
 * tap opens the viewer at that position. It also checks the context menu's share through the
 * content provider, the provider's handling of a missing asset, and that a stale ThumbnailLoadTask
 * leaves its view alone. Finally it checks that ColumnGridLayoutManager adapts its columns only on
 * large screens. The bounds() and read() helpers are shared with the other screen tests.
 */
package com.mivorio.dev803141.app1030636;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class IndexScreenTest {
    /**
     * Asset folder of the gallery's photos; ViewerScreenTest and WallpaperTest import it.
     */
    static final String FOLDER = "Gallery216860/gallery_1030636_803141_216860/";

    private Gallery216860 activity;
    private RecyclerView grid;

    @Before
    public void startIndex() {
        // Thumbnails decode at once; their results still arrive through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.setupActivity(Gallery216860.class);
        // Delivers the already-decoded thumbnails' results, which wait on the main looper, so
        // every cell has its drawable before a test starts.
        shadowOf(Looper.getMainLooper()).idle();
        grid = activity.findViewById(R.id.recycler);
    }

    @Test
    public void showsEveryThumbnailDecodedFromItsAsset() throws IOException {
        String[] thumbnails = activity.getResources().getStringArray(R.array.Gallery216860_photo_index_files);
        // Equality holds only while every cell fits on the test screen, because RecyclerView
        // creates children only for the rows it lays out.
        assertEquals(thumbnails.length, grid.getChildCount());
        // A 320-pixel-wide screen: thumbnails of 320 / 3 give 3.02, rounded up to 4 columns.
        ColumnGridLayoutManager layout = (ColumnGridLayoutManager) grid.getLayoutManager();
        assertEquals(4, layout.getSpanCount());
        for (int i = 0; i < thumbnails.length; i++) {
            ImageView thumbnail = grid.getChildAt(i).findViewById(R.id.thumbnail);
            // ThumbnailLoadTask wraps its bitmap in a BitmapDrawable, which is why this cast
            // holds.
            Bitmap shown = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
            // The expected size is read from the asset's own bounds, so the check follows the
            // assets rather than fixed numbers.
            BitmapFactory.Options asset = bounds(activity, FOLDER + thumbnails[i]);
            // The 160-wide thumbnails halve once for the 80-pixel cells of the default screen.
            assertEquals(asset.outWidth / 2, shown.getWidth());
            assertEquals(asset.outHeight / 2, shown.getHeight());
        }
    }

    @Test
    public void tapOpensTheViewerAtThatPhoto() {
        grid.getChildAt(1).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Gallery216860_Content.class.getName(), started.getComponent().getClassName());
        // The tapped cell at position 1 reaches the viewer as the index_position extra.
        assertEquals(1, started.getIntExtra("index_position", -1));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void contextMenuSharesTheAssetThroughTheProvider() throws IOException {
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        // Cell 2 holds the third asset, photo_3.jpg.
        grid.getChildAt(2).createContextMenu(menu);
        // With the licence flag left untouched only the share item is present; WallpaperTest sets
        // the flag to bring in the wallpaper item.
        assertEquals(1, menu.size());
        activity.onContextItemSelected(menu.getItem(0));

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.share_using), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared URI is the provider's authority followed by the asset path.
        assertEquals("content://com.mivorio.dev803141.app1030636.provider.FileAssetProvider/"
                + FOLDER + "photo_3.jpg", stream.toString());

        ContentResolver resolver = activity.getContentResolver();
        // The bytes read through the provider must equal the raw asset.
        assertArrayEquals(read(activity.getAssets().open(FOLDER + "photo_3.jpg")),
                read(resolver.openInputStream(stream)));
        try (Cursor row = resolver.query(stream, null, null, null, null)) {
            assertTrue(row.moveToFirst());
            // The reported _size must equal the length of the asset's file descriptor.
            assertEquals(activity.getAssets().openFd(FOLDER + "photo_3.jpg").getLength(),
                    row.getLong(row.getColumnIndex("_size")));
        }
    }

    @Test
    public void providerReportsAMissingAssetWithTheAppsMessage() {
        Uri missing = Uri.parse("content://com.mivorio.dev803141.app1030636.provider.FileAssetProvider/none.jpg");
        ContentResolver resolver = activity.getContentResolver();
        try {
            resolver.openInputStream(missing);
            fail();
        } catch (IOException e) {
            assertTrue(e instanceof FileNotFoundException);
            // The provider's FileNotFoundException carries the app's own message, formatted with
            // the requested URI.
            assertEquals(activity.getString(R.string.unable_to_open_file, missing), e.getMessage());
        }
        try (Cursor row = resolver.query(missing, null, null, null, null)) {
            // For a missing asset the query has no _size column but still returns one row, whose
            // display name is the file name at the end of the URI.
            assertEquals(-1, row.getColumnIndex("_size"));
            assertTrue(row.moveToFirst());
            assertEquals("none.jpg", row.getString(row.getColumnIndex("_display_name")));
        }
    }

    @Test
    public void staleThumbnailLoadLeavesTheViewAlone() {
        ImageView view = new ImageView(activity);
        String path = FOLDER + "photo_4.jpg";
        view.setTag(path);
        // With the synchronous executor, doInBackground has already decoded and cached the photo
        // here; only onPostExecute still waits on the main looper.
        new ThumbnailLoadTask(view, path).execute(BitmapCache.getInstance(activity));
        // Retagging before the idle means onPostExecute finds a different path, so it skips
        // setImageDrawable.
        view.setTag(FOLDER + "photo_1.jpg");
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(view.getDrawable());
    }

    @Test
    public void gridAdaptsItsColumnsOnlyOnLargeScreens() {
        // On the default 320-wide configuration the requested 2 columns stay, even on a 1600-wide
        // grid.
        assertEquals(2, spansFor1600WideGrid());

        // The example in ColumnGridLayoutManager: screen 1080, count 2, recycler 1600 gives 3.
        RuntimeEnvironment.setQualifiers("w1080dp-h1920dp-mdpi");
        assertEquals(3, spansFor1600WideGrid());
    }

    /**
     * Lays out a bare RecyclerView 1600 pixels wide and calls onAttachedToWindow by hand, because
     * the recycler is never placed in a window. The span count is read after that call.
     */
    private static int spansFor1600WideGrid() {
        Context context = RuntimeEnvironment.getApplication();
        RecyclerView recycler = new RecyclerView(context);
        ColumnGridLayoutManager manager = new ColumnGridLayoutManager(context, 2);
        recycler.setLayoutManager(manager);
        recycler.layout(0, 0, 1600, 100);
        manager.onAttachedToWindow(recycler);
        return manager.getSpanCount();
    }

    /**
     * Reads only an image's width and height, without decoding its pixels.
     */
    static BitmapFactory.Options bounds(Context context, String asset) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getAssets().open(asset)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        return options;
    }

    /**
     * Reads a stream to its end and closes it, even when reading throws.
     */
    static byte[] read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }
}
