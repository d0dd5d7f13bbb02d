// Stand-in for AmazingListView's com.foound.widget.AmazingListView (not served by Maven Central),
// written from the app's callers: a ListView that keeps a header for the section of the first
// visible row pinned over its top. When that row is the last of its section, the next section's
// row pushes the pinned header up and fades it. With an AmazingAdapter it also tells the adapter
// when the first visible row's section changes.
package com.foound.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class AmazingListView extends ListView {

    private View pinnedHeader;
    private boolean pinnedHeaderVisible;
    private int pinnedHeaderAlpha = 255;
    private AmazingAdapter amazingAdapter;
    private int reportedSection = -1;

    public AmazingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                configurePinnedHeader(firstVisibleItem);
                if (amazingAdapter != null && totalItemCount > 0 && firstVisibleItem < amazingAdapter.getCount()) {
                    int section = amazingAdapter.getSectionForPosition(firstVisibleItem);
                    if (section != reportedSection) {
                        reportedSection = section;
                        amazingAdapter.sectionChanged(section);
                    }
                }
            }
        });
    }

    /** The view drawn pinned over the top of the list for the current section. */
    public void setPinnedHeaderView(View view) {
        pinnedHeader = view;
        if (pinnedHeader != null && pinnedHeader.getLayoutParams() == null) {
            pinnedHeader.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // The pinned header covers the top edge, so no fading edge there.
        setVerticalFadingEdgeEnabled(false);
        requestLayout();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        amazingAdapter = adapter instanceof AmazingAdapter ? (AmazingAdapter) adapter : null;
        reportedSection = -1;
        super.setAdapter(adapter);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (pinnedHeader != null) {
            measureChild(pinnedHeader, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (pinnedHeader != null) {
            pinnedHeader.layout(0, 0, pinnedHeader.getMeasuredWidth(), pinnedHeader.getMeasuredHeight());
            configurePinnedHeader(getFirstVisiblePosition());
        }
    }

    private void configurePinnedHeader(int position) {
        if (pinnedHeader == null) {
            return;
        }
        if (amazingAdapter == null || amazingAdapter.getCount() == 0 || position < 0
                || position >= amazingAdapter.getCount()) {
            pinnedHeaderVisible = false;
            return;
        }
        int height = pinnedHeader.getMeasuredHeight();
        int y = 0;
        int alpha = 255;
        // The last row of a section pushes the header up as the next section comes to the top.
        View firstChild = getChildAt(0);
        if (firstChild != null && position + 1 < amazingAdapter.getCount()
                && amazingAdapter.isSectionStart(position + 1)) {
            int bottom = firstChild.getBottom();
            if (bottom < height) {
                y = bottom - height;
                alpha = height > 0 ? 255 * (height + y) / height : 255;
            }
        }
        amazingAdapter.configurePinnedHeader(pinnedHeader, position, alpha);
        if (pinnedHeader.getTop() != y) {
            pinnedHeader.layout(0, y, pinnedHeader.getMeasuredWidth(), y + height);
        }
        pinnedHeaderAlpha = alpha;
        pinnedHeaderVisible = true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (pinnedHeaderVisible && pinnedHeader != null) {
            int save = canvas.saveLayerAlpha(0, pinnedHeader.getTop(), pinnedHeader.getWidth(),
                    pinnedHeader.getBottom(), pinnedHeaderAlpha);
            canvas.translate(pinnedHeader.getLeft(), pinnedHeader.getTop());
            pinnedHeader.draw(canvas);
            canvas.restoreToCount(save);
        }
    }
}
