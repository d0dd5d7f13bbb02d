/*
 * Keeps the image scaled to cover the view and pinned to its top. It recomputes the image matrix
 * whenever the view's frame changes or a new drawable arrives. It acts only when the scale type is
 * MATRIX, which the constructor doesn't set, so callers must set it.
 */
package com.valdavio.replicapp.utils.image;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * With ScaleType.MATRIX, scales the image to fill the view and keeps its top: what overflows is
 * cut at the bottom (and equally at both sides).
 */
public class ImageViewTopCrop extends ImageView {

    public ImageViewTopCrop(Context context) {
        super(context);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // The frame is set first so that getWidth and getHeight already hold the new size when the
        // matrix is computed.
        boolean changed = super.setFrame(l, t, r, b);
        applyTopCrop();
        return changed;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        applyTopCrop();
    }

    private void applyTopCrop() {
        Drawable drawable = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Returns early when any size is unknown or zero, since a zero intrinsic size would divide
        // by zero in the scale.
        if (getScaleType() != ScaleType.MATRIX || drawable == null || viewWidth <= 0 || viewHeight <= 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        // The larger ratio makes both sides covered. A 100x200 drawable in a 300x300 view gives
        // max(3, 1.5) = 3, an image of 300x600, and its lower 300 pixels are cut.
        float scale = Math.max((float) viewWidth / drawable.getIntrinsicWidth(),
                (float) viewHeight / drawable.getIntrinsicHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // Only the horizontal offset centres the image; a vertical offset of 0 keeps its top edge
        // at the top of the view.
        matrix.postTranslate((viewWidth - drawable.getIntrinsicWidth() * scale) / 2f, 0);
        setImageMatrix(matrix);
    }
}
