// Stand-in for ActionBar-PullToRefresh's DefaultHeaderTransformer (not served by Maven Central),
// written from the app's callers and its subclass utils/HeaderTransformer: drives the header
// layout (the app's views with ids ptr_content, ptr_text and ptr_progress), styled like the
// theme's action bar; the progress bar follows the pull and turns indeterminate while refreshing.
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

public class DefaultHeaderTransformer {

    private static final int PROGRESS_MAX = 1000;

    private View headerView;
    private View contentLayout;
    private ProgressBar progressBar;

    public DefaultHeaderTransformer() {
    }

    /** Called once the header layout is inflated and placed. */
    public void onViewCreated(Activity activity, View headerView) {
        this.headerView = headerView;
        contentLayout = headerView.findViewById(libraryId(activity, "ptr_content"));
        View text = headerView.findViewById(libraryId(activity, "ptr_text"));
        View progress = headerView.findViewById(libraryId(activity, "ptr_progress"));
        progressBar = progress instanceof ProgressBar ? (ProgressBar) progress : null;
        if (progressBar != null) {
            progressBar.setMax(PROGRESS_MAX);
        }

        Drawable background = getActionBarBackground(activity);
        if (background != null) {
            (contentLayout != null ? contentLayout : headerView).setBackground(background);
        }
        int titleStyle = getActionBarTitleStyle(activity);
        if (titleStyle != 0 && text instanceof TextView) {
            ((TextView) text).setTextAppearance(titleStyle);
        }
        onReset();
    }

    public View getHeaderView() {
        return headerView;
    }

    /** Back to the state before a pull: content shown, no progress. */
    public void onReset() {
        // The library's onReset also puts the pull label back into the header text, but this stub
        // leaves the text as it is.
        if (progressBar != null) {
            progressBar.setIndeterminate(false);
            progressBar.setProgress(0);
            progressBar.setVisibility(View.VISIBLE);
        }
        if (contentLayout != null) {
            contentLayout.setVisibility(View.VISIBLE);
        }
    }

    /** The pull has gone this fraction (0 to 1) of the distance that starts a refresh. */
    public void onPulled(float percentagePulled) {
        if (progressBar != null) {
            progressBar.setIndeterminate(false);
            progressBar.setProgress(Math.round(PROGRESS_MAX * Math.min(1f, percentagePulled)));
        }
    }

    /**
     * The library also switches the header text to its refreshing label here, but this stub only
     * makes the progress bar indeterminate.
     */
    public void onRefreshStarted() {
        if (progressBar != null) {
            progressBar.setIndeterminate(true);
        }
    }

    /** A refresh has gone on for a while: only the progress bar stays. */
    public void onRefreshMinimized() {
        if (contentLayout != null && contentLayout.getVisibility() == View.VISIBLE) {
            contentLayout.startAnimation(AnimationUtils.loadAnimation(contentLayout.getContext(),
                    android.R.anim.fade_out));
            contentLayout.setVisibility(View.INVISIBLE);
        }
    }

    /** Returns whether the header was hidden and is now shown. */
    public boolean showHeaderView() {
        boolean changeVis = headerView != null && headerView.getVisibility() != View.VISIBLE;
        if (changeVis) {
            headerView.startAnimation(AnimationUtils.loadAnimation(headerView.getContext(),
                    android.R.anim.fade_in));
            headerView.setVisibility(View.VISIBLE);
        }
        return changeVis;
    }

    /** Returns whether the header was shown and is now hidden (and reset). */
    public boolean hideHeaderView() {
        boolean changeVis = headerView != null && headerView.getVisibility() != View.GONE;
        if (changeVis) {
            headerView.setVisibility(View.GONE);
            onReset();
        }
        return changeVis;
    }

    public void setProgressBarColor(int color) {
        if (progressBar != null) {
            ColorStateList tint = ColorStateList.valueOf(color);
            progressBar.setProgressTintList(tint);
            progressBar.setIndeterminateTintList(tint);
        }
    }

    protected Drawable getActionBarBackground(Context context) {
        TypedArray a = obtainStyledAttrsFromThemeAttr(context, android.R.attr.actionBarStyle,
                new int[]{android.R.attr.background});
        try {
            return a.getDrawable(0);
        } finally {
            a.recycle();
        }
    }

    protected int getActionBarSize(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        try {
            return a.getDimensionPixelSize(0, 0);
        } finally {
            a.recycle();
        }
    }

    protected int getActionBarTitleStyle(Context context) {
        TypedArray a = obtainStyledAttrsFromThemeAttr(context, android.R.attr.actionBarStyle,
                new int[]{android.R.attr.titleTextStyle});
        try {
            return a.getResourceId(0, 0);
        } finally {
            a.recycle();
        }
    }

    /** The API level from which the framework's own action bar styling is read. */
    protected int getMinimumApiLevel() {
        return Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /** The attributes styleAttrs of the style that the theme attribute themeAttr names. */
    protected static TypedArray obtainStyledAttrsFromThemeAttr(Context context, int themeAttr, int[] styleAttrs) {
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(themeAttr, outValue, true);
        return context.obtainStyledAttributes(outValue.resourceId, styleAttrs);
    }

    private static int libraryId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
