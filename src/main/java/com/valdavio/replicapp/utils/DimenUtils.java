/*
 * Converts dp values to pixels with the display density and reads the default display's size in
 * pixels. Both are stateless static helpers that work from the Context or WindowManager the caller
 * passes in.
 */
package com.valdavio.replicapp.utils;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

/**
 * Screen measures.
 */
public class DimenUtils {

    /**
     * dp to pixels at the display's density.
     */
    public static float getRegularPixelFromDp(Context context, float dp) {
        // The result is not rounded: 16 dp at density 2.0 gives 32.0 pixels.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Size of the default display in pixels.
     */
    public static Point getSize(WindowManager windowManager) {
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        return size;
    }
}
