/*
 * A single flag gates both the view's own touch handling and its interception of touches. The
 * owner sets the flag with setScrollingEnabled and can still drive scrolling through touchEvent.
 */
package com.valdavio.replicapp.utils.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView whose own touch handling can be turned off; its owner then feeds the gestures it
 * wants scrolled through touchEvent.
 */
public class ScrollIntercept extends ScrollView {

    private boolean scrollingEnabled = true;

    public ScrollIntercept(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollingEnabled(boolean enabled) {
        scrollingEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While disabled, this reports the event as unhandled, so the event passes on instead of
        // scrolling the view.
        return scrollingEnabled && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false while disabled keeps the view from taking gestures away from its
        // children.
        return scrollingEnabled && super.onInterceptTouchEvent(ev);
    }

    /**
     * Scrolls for an event passed in by the owner, even while scrolling is off.
     */
    public boolean touchEvent(MotionEvent ev) {
        // Calls the ScrollView handler directly, skipping the flag check in onTouchEvent.
        return super.onTouchEvent(ev);
    }
}
