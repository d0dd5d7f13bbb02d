/*
 * An image view driven by a ScaleGestureDetector and a GestureDetector, which both see every touch
 * event and edit one shared Matrix. mZoom tracks the zoom relative to the fitted image. fitImage
 * resets the matrix to a centred fit whenever the drawable or the size changes. zoomBy and panning
 * post changes onto the matrix, and keepImageInView then corrects the translation so the image
 * stays centred or covers the view.
 */
package com.valdavio.replicapp.utils.image;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.valdavio.replicapp.utils.image.bitmapfun.RecyclingImageView;

/**
 * An image view that shows its image whole and centred, zooms it with a pinch (up to MAX_ZOOM
 * times) or a double tap, and pans it while zoomed. A single tap goes to the custom touch listener.
 */
public class TouchImageView extends RecyclingImageView {

    private static final float MAX_ZOOM = 4f;
    private static final float DOUBLE_TAP_ZOOM = 2.5f;

    private final Matrix mMatrix = new Matrix();
    private float mZoom = 1f;
    private OnTouchListener mCustomTouchListener;
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // getScaleFactor is relative to the previous scale event, so successive factors
                // multiply: 1.1 and then 1.1 take the zoom from 1 to 1.21.
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // This fires only after the double-tap window has passed, so a double tap never
                // also reaches the custom listener.
                return mCustomTouchListener != null && mCustomTouchListener.onTouch(TouchImageView.this, e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any zoom above 1 returns to the fit; otherwise the image zooms 2.5 times around
                // the tapped point.
                if (mZoom > 1f) {
                    fitImage();
                } else {
                    zoomBy(DOUBLE_TAP_ZOOM, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At zoom 1 the image fits the view, so nothing pans, though the event is still
                // consumed.
                if (mZoom > 1f) {
                    // distanceX and distanceY point opposite to the finger's movement since the
                    // last scroll event, hence the negation, which moves the image with the
                    // finger.
                    mMatrix.postTranslate(-distanceX, -distanceY);
                    keepImageInView();
                }
                return true;
            }
        });
    }

    /**
     * The listener that receives single taps.
     */
    public void setCustomTouchListener(OnTouchListener listener) {
        mCustomTouchListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors get every event. Their return values are ignored, and true is returned so
        // the view keeps receiving the rest of the gesture.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // While zoomed the view pans, so a pager around it must not take the gesture.
        if (getParent() != null) {
            // The flag is recomputed on every event, so a parent can take single-finger drags
            // again once the zoom is back at 1.
            getParent().requestDisallowInterceptTouchEvent(mZoom > 1f || event.getPointerCount() > 1);
        }
        return true;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /**
     * Shows the whole image centred, unzoomed.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        // ImageView's constructor sets the drawable before this class's fields exist.
        if (mMatrix == null || drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // CENTER fits the whole drawable inside the view, keeping its aspect ratio, and centres
        // it; this matrix is what zoom 1 means.
        mMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        mZoom = 1f;
        setImageMatrix(mMatrix);
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // The target zoom is clamped to 1..MAX_ZOOM, and only its ratio to the current zoom is
        // posted. At zoom 3 a factor of 2 targets 6, which clamps to 4, so 4 / 3 is posted around
        // the focus point.
        float zoom = Math.max(1f, Math.min(MAX_ZOOM, mZoom * factor));
        mMatrix.postScale(zoom / mZoom, zoom / mZoom, focusX, focusY);
        mZoom = zoom;
        keepImageInView();
    }

    /**
     * Centres the image on an axis where it is smaller than the view; elsewhere keeps its edges
     * outside the view.
     */
    private void keepImageInView() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // Maps the drawable's rectangle through the current matrix to find where the image now
        // lies in the view.
        mMatrix.mapRect(bounds);
        mMatrix.postTranslate(correction(bounds.left, bounds.right, getWidth()),
                correction(bounds.top, bounds.bottom, getHeight()));
        setImageMatrix(mMatrix);
    }

    private static float correction(float start, float end, float viewSize) {
        // When the image is no larger than the view, the shift moves its start to half the
        // leftover space. A 200 wide image starting at 10 in a 300 wide view shifts by 50 - 10 =
        // 40.
        if (end - start <= viewSize) {
            return (viewSize - (end - start)) / 2f - start;
        }
        // When the image is larger than the view, a gap at the start pulls it back to 0 and a gap
        // at the end pushes it out to viewSize. Otherwise no shift is needed.
        if (start > 0) {
            return -start;
        }
        if (end < viewSize) {
            return viewSize - end;
        }
        return 0;
    }
}
