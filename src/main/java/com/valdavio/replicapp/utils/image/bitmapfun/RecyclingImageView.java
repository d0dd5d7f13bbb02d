/*
 * A plain ImageView subclass with the two usual constructors, one for code and one for inflation
 * from a layout with attributes; TouchImageView extends it.
 */
package com.valdavio.replicapp.utils.image.bitmapfun;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The ImageView of the app's image screens. Its bitmaps come from Picasso, which owns and
 * recycles them, so the view adds nothing to ImageView.
 */
public class RecyclingImageView extends ImageView {

    public RecyclingImageView(Context context) {
        super(context);
    }

    public RecyclingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
