/*
 * Passes Back key releases to a listener before the input method handles them, and still lets the
 * EditText treat the key as usual.
 */
package com.valdavio.replicapp.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * An EditText that tells its listener when Back closes the keyboard, so the owner can hide its
 * search overlay.
 */
public class SearchEditText extends EditText {

    private OnDownEventListener onEventListener;

    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnEventListener(OnDownEventListener listener) {
        onEventListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // The check is on ACTION_UP only, so one press notifies once rather than for both down and
        // up.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && onEventListener != null) {
            onEventListener.onEvent(keyCode);
        }
        // The superclass is called in every case, so the listener is notified in addition to the
        // usual handling, not instead of it.
        return super.onKeyPreIme(keyCode, event);
    }
}
