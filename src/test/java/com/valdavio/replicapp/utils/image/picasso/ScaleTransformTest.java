/*
 * Checks the output size of the two scaling transforms on blank ARGB_8888 bitmaps, and whether the
 * source bitmap ends up recycled.
 */
package com.valdavio.replicapp.utils.image.picasso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ScaleTransformTest {

    private static Bitmap bitmap(int width, int height) {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void scalesToWidthAndCropsFromTheTopToHeight() {
        Bitmap source = bitmap(200, 400);
        // A 200×400 source scaled to width 100 becomes 100×200. With the extra arguments true and
        // 150, the result is expected to be cut to 150 high. The source is expected to be
        // recycled, since a new bitmap replaces it.
        Bitmap out = new ScaleToFitWidhtHeigthTransform(100, false, true, 150).transform(source);
        assertEquals(100, out.getWidth());
        assertEquals(150, out.getHeight());
        assertTrue(source.isRecycled());

        // Without the height arguments the same scaling must keep the full 200 height.
        out = new ScaleToFitWidhtHeigthTransform(100, false).transform(bitmap(200, 400));
        assertEquals(200, out.getHeight());
    }

    @Test
    public void widthZeroLeavesTheBitmapUnrecycled() {
        Bitmap source = bitmap(20, 40);
        // Width 0 must hand back the very same instance, and it must not be recycled.
        assertSame(source, new ScaleToFitWidhtHeigthTransform(0, false).transform(source));
        assertTrue(!source.isRecycled());
    }

    @Test
    public void scalesToHeightAndCropsWidthAroundTheCentre() {
        // A 400×200 source scaled to height 100 becomes 200×100, and its width is then cut to 120.
        Bitmap out = new ScaleToFitHeigthTransform(100, 120).transform(bitmap(400, 200));
        assertEquals(120, out.getWidth());
        assertEquals(100, out.getHeight());
    }
}
