/*
 * Checks ImageUtils.getBlurImage at radius 1 on a 9×9 black bitmap whose only white pixel sits in
 * the centre.
 */
package com.valdavio.replicapp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ImageUtilsTest {

    @Test
    public void blurSpreadsAPixelOverItsRadiusAndKeepsTheSource() {
        Bitmap source = Bitmap.createBitmap(9, 9, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLACK);
        source.setPixel(4, 4, Color.WHITE);

        Bitmap out = ImageUtils.getBlurImage(source, 1);

        // The expected values are a 3×3 mean. One white pixel among nine gives 255/9 = 28 (integer
        // division) at the centre and at diagonal neighbours such as (3,5). (2,4) lies two columns
        // away, outside the radius, and stays 0.
        assertEquals(255 / 9, Color.red(out.getPixel(4, 4)));
        assertEquals(255 / 9, Color.red(out.getPixel(3, 5)));
        assertEquals(0, Color.red(out.getPixel(2, 4)));
        // The blur must keep the output opaque and must not recycle the source.
        assertEquals(255, Color.alpha(out.getPixel(0, 0)));
        assertTrue(!source.isRecycled());
    }
}
