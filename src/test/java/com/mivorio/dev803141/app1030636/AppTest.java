/*
 * Checks two pieces of the app's configuration. The first is that Glide is built with ARGB_8888
 * decoding. The second is that an AudioItem created from an empty parcel can be written to a
 * parcel and read back.
 */
package com.mivorio.dev803141.app1030636;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Parcel;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Test
    public void glideAppliesTheAppsModule() throws Exception {
        Glide glide = Glide.get(RuntimeEnvironment.getApplication());
        // decodeFormat is a private field of Glide, so it is read through reflection, and the test
        // depends on the field's name.
        Field format = Glide.class.getDeclaredField("decodeFormat");
        format.setAccessible(true);
        assertEquals(DecodeFormat.PREFER_ARGB_8888, format.get(glide));
    }

    @Test
    public void audioItemParcelsToAnEmptyItemAndBack() {
        Parcel parcel = Parcel.obtain();
        // Creating the item from a freshly obtained, empty parcel gives the empty item whose round
        // trip is tested.
        parcel.writeParcelable(AudioItem.CREATOR.createFromParcel(Parcel.obtain()), 0);
        parcel.setDataPosition(0);
        assertNotNull(parcel.readParcelable(AudioItem.class.getClassLoader()));
        // Only the class name was written.
        assertEquals(parcel.dataSize(), parcel.dataPosition());
    }
}
