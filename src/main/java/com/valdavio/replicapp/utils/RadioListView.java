/*
 * Blocks list scrolling on demand by consuming move events while the public shouldScroll flag is
 * false. Callers set the flag directly.
 */
package com.valdavio.replicapp.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A ListView that doesn't scroll while shouldScroll is false (the search overlay is open).
 */
public class RadioListView extends ListView {

    public boolean shouldScroll = true;

    public RadioListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_MOVE is dropped, so down and up still reach the list and taps on items keep
        // working while scrolling is off.
        if (!shouldScroll && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
