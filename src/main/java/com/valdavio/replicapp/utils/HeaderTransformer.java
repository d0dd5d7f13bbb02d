/*
 * Adapts the pull-to-refresh header from DefaultHeaderTransformer to app compat resources and
 * makes it taller than the action bar by extraSize pixels. Most overrides delegate to the parent
 * when the device API level is at or above the parent's own minimum level. Below that level they
 * read the app's action bar style attributes and show or hide the header themselves with fade
 * animations. Hiding with the fade-out leaves the header visible until AnimationCallback sets it
 * GONE and calls onReset.
 */
package com.valdavio.replicapp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.valdavio.replicapp.R;

import uk.co.senab.actionbarpulltorefresh.library.DefaultHeaderTransformer;

public class HeaderTransformer extends DefaultHeaderTransformer {

    /**
     * Pixels added to the theme's action bar height in getActionBarSize; can be changed later
     * through setExtraSize.
     */
    private int extraSize;

    private Animation mHeaderInAnimation, mHeaderOutAnimation;

    public HeaderTransformer(int extraSize) {
        this.extraSize = extraSize;
    }

    @Override
    public void onViewCreated(Activity activity, View headerView) {
        super.onViewCreated(activity, headerView);

        // Create the animations...
        mHeaderInAnimation = AnimationUtils.loadAnimation(activity, R.anim.abc_fade_in);
        mHeaderOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.abc_fade_out);

        // Only the fade-out gets a listener, because its end is where the header is hidden and
        // reset; the fade-in needs no follow-up.
        if (mHeaderOutAnimation != null || mHeaderInAnimation != null) {
            // If we have been provided animations let's add a listener
            AnimationCallback callback = new AnimationCallback();

            if (mHeaderOutAnimation != null) {
                mHeaderOutAnimation.setAnimationListener(callback);
            }
        }
    }

    @Override
    protected Drawable getActionBarBackground(Context context) {
        Drawable drawable;

        if (Build.VERSION.SDK_INT >= super.getMinimumApiLevel()) {
            drawable = super.getActionBarBackground(context);
        } else {
            TypedArray abStyle = obtainStyledAttrsFromThemeAttr(context, R.attr.actionBarStyle,
                    R.styleable.ActionBar);
            try {
                // Index of the background attribute in the ActionBar styleable
                drawable = abStyle.getDrawable(10);
            } finally {
                // Recycling in finally returns the TypedArray to the pool even when reading the
                // drawable throws.
                abStyle.recycle();
            }
        }

        return drawable;
    }

    @Override
    protected int getActionBarSize(Context context) {
        if (Build.VERSION.SDK_INT >= super.getMinimumApiLevel()) {
            super.getActionBarSize(context);
        }

        final int[] abSzAttr = new int[]{
                R.attr.actionBarSize
        };
        TypedArray a = context.obtainStyledAttributes(abSzAttr);
        try {
            // Whatever the API level, the returned height is the theme's actionBarSize plus
            // extraSize: 144 px with extraSize 24 gives 168 px, and a missing attribute gives just
            // extraSize.
            return a.getDimensionPixelSize(0, 0)+extraSize;
        } finally {
            a.recycle();
        }
    }

    public int getExtraSize() {
        return extraSize;
    }

    public void setExtraSize(int extraSize) {
        this.extraSize = extraSize;
    }

    @Override
    protected int getMinimumApiLevel() {
        // Reported to callers of this object's getMinimumApiLevel; the version checks in this
        // class use the parent's value through super instead.
        return 7;
    }

    @Override
    protected int getActionBarTitleStyle(Context context) {
        if (Build.VERSION.SDK_INT >= super.getMinimumApiLevel()) {
            return super.getActionBarTitleStyle(context);
        } else {
            TypedArray abStyle = obtainStyledAttrsFromThemeAttr(context, R.attr.actionBarStyle,
                    R.styleable.ActionBar);
            try {
                // Index of the title text style attribute in the ActionBar styleable
                return abStyle.getResourceId(5, 0);
            } finally {
                abStyle.recycle();
            }
        }
    }

    @Override
    public boolean showHeaderView() {
        boolean changeVis;

        if (Build.VERSION.SDK_INT >= super.getMinimumApiLevel()) {
            changeVis = super.showHeaderView();
        } else {
            final View headerView = getHeaderView();
            // True only when a header exists and is not already visible, so repeated calls neither
            // restart the fade-in nor report a change.
            changeVis = headerView != null && headerView.getVisibility() != View.VISIBLE;

            if (changeVis) {
                if (mHeaderInAnimation != null) {
                    headerView.startAnimation(mHeaderInAnimation);
                }
                headerView.setVisibility(View.VISIBLE);
            }
        }

        return changeVis;
    }

    @Override
    public boolean hideHeaderView() {
        boolean changeVis;

        if (Build.VERSION.SDK_INT >= super.getMinimumApiLevel()) {
            changeVis = super.hideHeaderView();
        } else {

            final View headerView = getHeaderView();
            changeVis = headerView != null && headerView.getVisibility() != View.GONE;

            if (changeVis) {
                // With a fade-out, hiding and onReset wait for AnimationCallback.onAnimationEnd;
                // without one they happen at once.
                if (mHeaderOutAnimation != null) {
                    headerView.startAnimation(mHeaderOutAnimation);
                } else {
                    headerView.setVisibility(View.GONE);
                    onReset();
                }
            }
        }

        return changeVis;
    }

    @Override
    public void onRefreshMinimized() {
        if (Build.VERSION.SDK_INT >= super.getMinimumApiLevel()) {
            super.onRefreshMinimized();
        } else {
            final View contentLayout = getHeaderView().findViewById(R.id.ptr_content);
            if (contentLayout != null) {
                contentLayout.startAnimation(AnimationUtils.loadAnimation(contentLayout.getContext(),
                        R.anim.abc_fade_out));
                // INVISIBLE keeps the content's layout space, unlike GONE, so the header keeps its
                // height while its content fades.
                contentLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    class AnimationCallback implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Compared by identity, so only the fade-out loaded in onViewCreated triggers hiding
            // and reset.
            if (animation == mHeaderOutAnimation) {
                View headerView = getHeaderView();
                if (headerView != null) {
                    headerView.setVisibility(View.GONE);
                }
                onReset();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }
}
