/*
 * transform scales the bitmap to the target width, may crop its top part, and recycles each bitmap
 * it does not return. key folds all four settings into Picasso's cache key, so bitmaps made with
 * different settings are cached apart.
 */
package com.valdavio.replicapp.utils.image.picasso;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that scales the loaded bitmap to the target width, keeping its aspect;
 * with cropTop it then keeps at most the target height, from the top. A target width of 0 (before
 * ImageDAO knows the screen) leaves the bitmap as it is.
 */
public class ScaleToFitWidhtHeigthTransform implements Transformation {

    private final int targetWidth;
    // Every caller passes false; nothing in the code tells what true would mean, so it is only
    // part of the key.
    private final boolean flag;
    private final boolean cropTop;
    private final int targetHeight;

    /**
     * The short form never crops, since cropTop is false and the target height is 0.
     */
    public ScaleToFitWidhtHeigthTransform(int targetWidth, boolean flag) {
        this(targetWidth, flag, false, 0);
    }

    public ScaleToFitWidhtHeigthTransform(int targetWidth, boolean flag, boolean cropTop, int targetHeight) {
        this.targetWidth = targetWidth;
        this.flag = flag;
        this.cropTop = cropTop;
        this.targetHeight = targetHeight;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        if (targetWidth <= 0 || source.getWidth() == 0) {
            return source;
        }
        // Example: a 200x300 source with target width 100 gets height round(300 * 100 / 200) =
        // 150; max keeps at least one row for very flat sources.
        int height = Math.max(1, Math.round(source.getHeight() * (float) targetWidth / source.getWidth()));
        Bitmap result = source;
        // When the source already has the target size no copy is made, so result stays source and
        // nothing is recycled.
        if (targetWidth != source.getWidth() || height != source.getHeight()) {
            result = Bitmap.createScaledBitmap(source, targetWidth, height, true);
        }
        // With target height 120, the 100x150 bitmap from the example is cut to its top 100x120; a
        // target height of 0 turns the crop off.
        if (cropTop && targetHeight > 0 && height > targetHeight) {
            Bitmap cropped = Bitmap.createBitmap(result, 0, 0, targetWidth, targetHeight);
            // The scaled intermediate is recycled only if it is a copy of its own and createBitmap
            // really made another bitmap; the source is handled below.
            if (result != source && cropped != result) {
                result.recycle();
            }
            result = cropped;
        }
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        return "scaleToFitWidthHeight(" + targetWidth + "," + flag + "," + cropTop + "," + targetHeight + ")";
    }
}
