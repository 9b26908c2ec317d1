/*
 * Checks eviction in BitmapPoll with room for two entries. Adding a third bitmap must drop and
 * recycle the least recently used one, while the other two stay in the pool and stay usable.
 */
package com.talletia.phview;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapPollTest {

    @Test
    public void fullPoolRecyclesTheLeastRecentlyUsedBitmap() throws Exception {
        BitmapPoll pool = new BitmapPoll(2);
        Bitmap a = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        Bitmap b = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        Bitmap c = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        pool.addCacheBitmap("a", a);
        // The short pauses keep the three additions apart in time, so a is clearly the least
        // recently used entry when c is added.
        Thread.sleep(5);
        pool.addCacheBitmap("b", b);
        Thread.sleep(5);
        pool.addCacheBitmap("c", c);

        assertTrue(a.isRecycled());
        assertFalse(pool.hasItem("a"));
        assertTrue(pool.hasItem("b") && pool.hasItem("c"));
        assertFalse(b.isRecycled() || c.isRecycled());
    }
}
