/*
 * Callback with one method, onEvent, receiving an earlier position as an int.
 */
package com.valdavio.replicapp.utils;

public interface OnDownEventListener {
    public void onEvent(int oldPosition);
}
