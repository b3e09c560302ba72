package com.mivorio.dev803141.app1030636;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IndexScreenTest {
    @Test
    public void start() {
        Gallery216860 activity = Robolectric.setupActivity(Gallery216860.class);
        assertEquals(4, activity.adapter.getItemCount());
    }
}
