/*
 * A Picasso transformation that returns a new blurred bitmap and recycles the source, as Picasso
 * expects when a transformation returns a different bitmap.
 */
package com.valdavio.replicapp.utils.image.picasso;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;
import com.valdavio.replicapp.utils.ImageUtils;

/**
 * Picasso transformation that blurs the loaded bitmap with the given radius.
 */
public class BlurTransform implements Transformation {

    private final int radius;

    public BlurTransform(int radius) {
        this.radius = radius;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap blurred = ImageUtils.getBlurImage(source, radius);
        source.recycle();
        return blurred;
    }

    @Override
    public String key() {
        // The key includes the radius, so Picasso caches results of different radii separately.
        return "blur(" + radius + ")";
    }
}
