/*
 * Applies ImageUtils.getMaskedImage inside Picasso, returning the masked copy and recycling the
 * source it replaced. Its cache key is built from the mask resource.
 */
package com.valdavio.replicapp.utils.image.picasso;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;
import com.valdavio.replicapp.utils.ImageUtils;

/**
 * Picasso transformation that keeps the loaded bitmap only where the mask drawable, stretched to
 * the bitmap's size, is opaque.
 */
public class MaskTransform implements Transformation {

    private final int maskResId;
    private final Context context;

    public MaskTransform(int maskResId, Context context) {
        this.maskResId = maskResId;
        // The application context is kept, so a transformation that Picasso holds does not hold on
        // to an activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap masked = ImageUtils.getMaskedImage(context, source, maskResId);
        source.recycle();
        return masked;
    }

    @Override
    public String key() {
        // The same mask resource gives the same key, so Picasso can reuse a cached result made
        // with that mask.
        return "mask(" + maskResId + ")";
    }
}
