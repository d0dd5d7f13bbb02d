/*
 * Fixes the scale type to CENTER_CROP in the constructor, so the image always covers the whole
 * view.
 */
package com.valdavio.replicapp.utils.image;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that fills its box with the image, cropping what overflows around the centre.
 */
public class ImageViewCrop extends ImageView {

    public ImageViewCrop(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }
}
