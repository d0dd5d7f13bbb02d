/*
 * Blurs bitmaps with a two-pass box blur and cuts them to the alpha of a mask drawable, always
 * returning new ARGB_8888 bitmaps. The resource overload of getBlurImage decodes the image, blurs
 * it through the bitmap overload and recycles its own decoded source. The bitmap overloads leave
 * their input to the caller. The blur runs blurRows twice: the first pass blurs rows and writes
 * them transposed, so the second pass, given swapped width and height, blurs the former columns
 * and transposes them back into the original layout.
 */
package com.valdavio.replicapp.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

/**
 * Blur and mask of bitmaps for the player's cover and background.
 */
public class ImageUtils {

    /**
     * Blurred copy of a drawable resource, or null when resId is 0 or can't be decoded.
     */
    public static Bitmap getBlurImage(Context context, int resId, int radius) {
        if (resId == 0) {
            return null;
        }
        Bitmap src = BitmapFactory.decodeResource(context.getResources(), resId);
        if (src == null) {
            return null;
        }
        Bitmap blurred = getBlurImage(src, radius);
        // The decoded bitmap belongs to this method, so it is recycled once the blurred copy
        // exists.
        src.recycle();
        return blurred;
    }

    /**
     * Blurred copy of src (a box blur of the given radius across and then down); src is kept.
     */
    public static Bitmap getBlurImage(Bitmap src, int radius) {
        if (src == null) {
            return null;
        }
        int width = src.getWidth();
        int height = src.getHeight();
        int[] pixels = new int[width * height];
        src.getPixels(pixels, 0, width, 0, 0, width, height);
        // A radius of 0 or less skips both passes, which gives an unblurred copy of src.
        if (radius > 0) {
            int[] transposed = new int[width * height];
            blurRows(pixels, transposed, width, height, radius);
            // Width and height swap here because the first pass left a height x width array;
            // transposing again puts the pixels back as width x height.
            blurRows(transposed, pixels, height, width, radius);
        }
        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        return blurred;
    }

    /**
     * Averages each row of in (width x height) over 2 * radius + 1 pixels, edges repeated, and
     * writes the result transposed into out (height x width).
     */
    private static void blurRows(int[] in, int[] out, int width, int height, int radius) {
        // With radius 2 the window holds 5 pixels, and each channel sum is divided by 5.
        int size = 2 * radius + 1;
        for (int y = 0; y < height; y++) {
            int row = y * width;
            int a = 0, r = 0, g = 0, b = 0;
            // Fills the first window, centred on x = 0. Indices left of 0 clamp to the first
            // pixel, so that pixel counts radius + 1 times; clamping to width - 1 also covers rows
            // narrower than the window.
            for (int i = -radius; i <= radius; i++) {
                int p = in[row + Math.min(Math.max(i, 0), width - 1)];
                // The unsigned shift reads alpha as 0..255; a signed shift would make it negative
                // for opaque pixels.
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int x = 0; x < width; x++) {
                // Each channel's average is at most 255, so the four averages fit back into one
                // ARGB int.
                out[x * height + y] = ((a / size) << 24) | ((r / size) << 16) | ((g / size) << 8) | (b / size);
                // Slides the window one step by adding the pixel that enters on the right and
                // subtracting the one that leaves on the left, both clamped to the row. Each
                // output pixel therefore costs the same work whatever the radius. With radius 1 at
                // x = 0 the window held pixels 0, 0 and 1; it then adds pixel 2 and drops pixel 0.
                int added = in[row + Math.min(x + radius + 1, width - 1)];
                int removed = in[row + Math.max(x - radius, 0)];
                a += (added >>> 24) - (removed >>> 24);
                r += ((added >> 16) & 0xff) - ((removed >> 16) & 0xff);
                g += ((added >> 8) & 0xff) - ((removed >> 8) & 0xff);
                b += (added & 0xff) - (removed & 0xff);
            }
        }
    }

    /**
     * Shows src on target through the alpha of the mask drawable, stretched to src's size.
     */
    public static void maskImage(Context context, ImageView target, Bitmap src, int maskResId) {
        if (target == null || src == null) {
            return;
        }
        target.setImageBitmap(getMaskedImage(context, src, maskResId));
    }

    /**
     * Copy of src kept only where the mask drawable, stretched to src's size, is opaque; src is
     * kept.
     */
    public static Bitmap getMaskedImage(Context context, Bitmap src, int maskResId) {
        int width = src.getWidth();
        int height = src.getHeight();
        Bitmap masked = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(masked);
        // src is drawn first so that the mask, drawn over it with DST_IN, decides where src stays.
        canvas.drawBitmap(src, 0, 0, null);
        Drawable mask = ContextCompat.getDrawable(context, maskResId);
        // Without a mask drawable the result is an unmasked copy of src.
        if (mask != null) {
            Bitmap maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            mask.setBounds(0, 0, width, height);
            mask.draw(new Canvas(maskBitmap));
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            // DST_IN keeps the destination (src) scaled by the mask's alpha, so a transparent mask
            // pixel clears the copy there and a half-transparent one halves its alpha.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawBitmap(maskBitmap, 0, 0, paint);
            // The mask bitmap served only as a drawing surface and is released right after use.
            maskBitmap.recycle();
        }
        return masked;
    }
}
