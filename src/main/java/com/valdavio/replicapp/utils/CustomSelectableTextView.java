/*
 * A TextView whose text can be selected but which ignores touches delivered the normal way. A
 * caller gets TextView's own touch handling only by forwarding events explicitly through
 * touchEvent.
 */
package com.valdavio.replicapp.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class CustomSelectableTextView extends TextView {

    public CustomSelectableTextView(Context context) {
        super(context);
        init();
    }

    public CustomSelectableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomSelectableTextView(Context context, AttributeSet attrs,
                                    int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @SuppressLint("NewApi")
    private void init() {
        setFocusable(false);
        setFocusableInTouchMode(false);
        setSelectAllOnFocus(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // setTextIsSelectable makes the view focusable again, so on API 11 and above the focus
            // settings above do not hold.
            setTextIsSelectable(true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the event unconsumed.
        return false;
    }

    public boolean touchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }


}
