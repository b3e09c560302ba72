/*
 * Opens the viewer Gallery216860_Content at position 2 while thumbnails decode synchronously. It
 * checks the page's title, caption and halved photo, and that toggling captions reaches every live
 * page and survives recreation. It checks that the options menu and the context menu both share
 * the current photo through the provider, and that nothing starts when the shared copy can't be
 * written. It also checks that Up returns to the index and finishes the viewer. Pages are reached
 * through the activity's pagerAdapter fragment list.
 */
package com.mivorio.dev803141.app1030636;

import static com.mivorio.dev803141.app1030636.IndexScreenTest.FOLDER;
import static com.mivorio.dev803141.app1030636.IndexScreenTest.read;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.File;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ViewerScreenTest {
    private ActivityController<Gallery216860_Content> controller;
    private Gallery216860_Content activity;

    @Before
    public void openThirdPhoto() {
        // Thumbnails decode as soon as their task starts, as in IndexScreenTest, and their results
        // still come back through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The same extra and flag that a tap on the third index cell sends.
        Intent intent = new Intent().putExtra("index_position", 2)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The controller is kept so that a test can recreate the activity.
        controller = Robolectric.buildActivity(Gallery216860_Content.class, intent).setup();
        activity = controller.get();
        // Delivers the photo results that are waiting on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View page(int position) {
        // Only positions the pager has created have a view. The tests use 1 to 3: the current page
        // and the ViewPager's default of one neighbour on each side.
        return ((PhotoViewerFragment) activity.pagerAdapter.fragments.get(position).get()).getView();
    }

    private static TextView caption(View page) {
        return page.findViewById(R.id.caption);
    }

    @Test
    public void opensAtTheIndexWithTitleCaptionAndPhoto() throws IOException {
        assertEquals(2, activity.photoPager.getCurrentItem());
        View page = page(2);
        assertEquals("Blue", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals("A blue circle", caption(page).getText().toString());
        BitmapDrawable photo = (BitmapDrawable) ((ImageView) page.findViewById(R.id.photo)).getDrawable();
        // The 640-wide photo halves once on the 320-pixel screen.
        assertEquals(IndexScreenTest.bounds(activity, FOLDER + "photo_3.jpg").outWidth / 2,
                photo.getBitmap().getWidth());
    }

    @Test
    public void captionsToggleOnEveryLivePageAndSurviveRecreation() {
        // Captions start visible, so this first toggle hides them.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.captions));
        assertEquals(View.INVISIBLE, caption(page(2)).getVisibility());
        // Neighbouring pages that are already built must follow the toggle too, not only the
        // current page.
        assertEquals(View.INVISIBLE, caption(page(1)).getVisibility());
        assertEquals(View.INVISIBLE, caption(page(3)).getVisibility());

        // Recreation rebuilds the fragments from their saved state, so the hidden state has to
        // come back through onSaveInstanceState rather than the arguments.
        activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, caption(page(1)).getVisibility());
        assertEquals(View.INVISIBLE, caption(page(2)).getVisibility());
        assertEquals(View.INVISIBLE, caption(page(3)).getVisibility());
    }

    @Test
    public void optionsAndContextMenuShareTheCurrentPhoto() throws IOException {
        byte[] photo = read(activity.getAssets().open(FOLDER + "photo_3.jpg"));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.share));
        assertArrayEquals(photo, read(activity.getContentResolver().openInputStream(sharedStream())));

        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        page(2).findViewById(R.id.photo).createContextMenu(menu);
        // The photo's context menu leads with the share item, and it shares the same photo as the
        // options menu.
        assertEquals(activity.getString(R.string.photo_context_menu_share), menu.getItem(0).getTitle());
        activity.onContextItemSelected(menu.getItem(0));
        assertArrayEquals(photo, read(activity.getContentResolver().openInputStream(sharedStream())));

        // A copy that can't be written starts nothing: the files folder is a plain file.
        File files = activity.getFilesDir();
        // Empties the files folder first, because File.delete removes a directory only when it is
        // empty.
        for (File shared : files.listFiles())
            shared.delete();
        // With a plain file in place of the folder, the copy made for sharing cannot be written.
        assertTrue(files.delete() && files.createNewFile());
        // The item still counts as handled, but no chooser is started.
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.share)));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Unwraps the next started chooser, checks its title, action and read grant, and returns the
     * stream URI it shares.
     */
    private Uri sharedStream() {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getString(R.string.share_using), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The read grant lets the receiving app open the provider URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.mivorio.dev803141.app1030636.provider", stream.getAuthority());
        return stream;
    }

    @Test
    public void upReturnsToTheIndex() {
        // MivorioActivity handles Up by starting the first parent class with CLEAR_TOP and then
        // finishing this activity.
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Gallery216860.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());
    }
}
