/*
 * Walks a view tree depth first, detaching each background drawable's callback and then emptying
 * every non-adapter ViewGroup, so the drawables no longer point back at the views.
 */
package com.valdavio.replicapp.utils.image;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

/**
 * Lets go of a destroyed view tree so its drawables can be collected.
 */
public class MemoryReleaseUtils {

    /**
     * Drops the background callbacks of view and all its descendants, and removes the children
     * of every group that is not an AdapterView (those can't remove their children).
     */
    public static void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are visited before removeAllViews, because afterwards getChildCount would
            // be 0 and the rest of the tree would be skipped.
            for (int i = 0; i < group.getChildCount(); i++) {
                unbindDrawables(group.getChildAt(i));
            }
            if (!(view instanceof AdapterView)) {
                group.removeAllViews();
            }
        }
    }
}
