/*
 * Drives TouchImageView with synthetic down/up events under Robolectric. A lone tap must reach the
 * custom touch listener once the main looper has run its delayed messages. Two quick taps must
 * instead zoom the image and leave the listener uncalled. The image matrix's x scale is read
 * before and after to check the zoom.
 */
package com.valdavio.replicapp.utils.image;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TouchImageViewTest {

    /**
     * Counts listener calls. It is a field because the anonymous listener cannot assign a local.
     */
    private int taps;

    @Test
    public void aTapGoesToTheListenerAndADoubleTapZooms() {
        TouchImageView view = new TouchImageView(RuntimeEnvironment.getApplication(), null);
        view.setImageBitmap(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888));
        view.layout(0, 0, 200, 200);
        view.setCustomTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                taps++;
                return false;
            }
        });
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        // A 100×50 bitmap laid out in a 200×200 view is expected to start at scale 2, its width
        // fitting 200/100.
        assertEquals(2f, values[Matrix.MSCALE_X], 0.001f);

        tap(view);
        // Advancing the main looper one second runs messages posted with a delay. A tap that waits
        // out the double-tap window is therefore delivered before the count is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, taps);

        tap(view);
        tap(view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Still one: the two taps in a row count as a double tap, which must not reach the
        // listener.
        assertEquals(1, taps);
        view.getImageMatrix().getValues(values);
        assertEquals(5f, values[Matrix.MSCALE_X], 0.001f);
    }

    private static void tap(View view) {
        long time = SystemClock.uptimeMillis();
        // Down and up at the same point, 10 ms apart, make a tap. The 50 ms sleep advances the
        // clock, so consecutive calls land close enough together to read as a double tap.
        view.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.onTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, 100, 100, 0));
        SystemClock.sleep(50);
    }
}
