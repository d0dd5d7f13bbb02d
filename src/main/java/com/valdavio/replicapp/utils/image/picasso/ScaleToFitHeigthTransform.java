/*
 * Picasso calls transform with each loaded bitmap and uses key to keep cached results of different
 * target sizes apart. transform scales the bitmap, may crop it, and recycles every bitmap it does
 * not return, so only the returned one stays alive.
 */
package com.valdavio.replicapp.utils.image.picasso;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that scales the loaded bitmap to the target height, keeping its aspect,
 * and then crops it to the target width around its centre when it is wider.
 */
public class ScaleToFitHeigthTransform implements Transformation {

    private final int targetHeight;
    private final int targetWidth;

    public ScaleToFitHeigthTransform(int targetHeight, int targetWidth) {
        this.targetHeight = targetHeight;
        this.targetWidth = targetWidth;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // A non-positive target height or a zero-height source leaves the bitmap unchanged, which
        // also keeps the division below from dividing by zero.
        if (targetHeight <= 0 || source.getHeight() == 0) {
            return source;
        }
        // Example: a 400x200 source with target height 100 becomes 200 wide; with target width 150
        // the crop then starts at x = (200 - 150) / 2 = 25.
        int width = Math.max(1, Math.round(source.getWidth() * (float) targetHeight / source.getHeight()));
        Bitmap scaled = Bitmap.createScaledBitmap(source, width, targetHeight, true);
        Bitmap result = scaled;
        if (targetWidth > 0 && width > targetWidth) {
            result = Bitmap.createBitmap(scaled, (width - targetWidth) / 2, 0, targetWidth, targetHeight);
            // createBitmap can hand back its input unchanged, so the scaled copy is recycled only
            // when a new bitmap was made.
            if (result != scaled) {
                scaled.recycle();
            }
        }
        // Picasso expects the source to be recycled whenever another bitmap is returned, and to
        // stay alive when it is returned itself.
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        return "scaleToFitHeight(" + targetHeight + "," + targetWidth + ")";
    }
}
