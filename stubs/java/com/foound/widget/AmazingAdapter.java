// Stand-in for AmazingListView's com.foound.widget.AmazingAdapter (not served by Maven Central),
// written from the app's subclasses: a sectioned list adapter. Each row comes from
// getAmazingView and is then told by bindSectionHeader whether it opens its section (so it shows
// its own header); AmazingListView binds its pinned header through configurePinnedHeader and
// calls sectionChanged when the first visible row's section changes.
package com.foound.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

public abstract class AmazingAdapter extends BaseAdapter implements SectionIndexer {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = getAmazingView(position, convertView, parent);
        bindSectionHeader(view, position, isSectionStart(position));
        return view;
    }

    /** Whether the row at position is the first of its section. */
    boolean isSectionStart(int position) {
        return getPositionForSection(getSectionForPosition(position)) == position;
    }

    /** The row view at position, without regard to sections. */
    public abstract View getAmazingView(int position, View convertView, ViewGroup parent);

    /** Shows or hides the row's own section header. */
    protected abstract void bindSectionHeader(View view, int position, boolean displaySectionHeader);

    /** Fills the pinned header for the section of position; alpha (0-255) fades it as it is pushed away. */
    public abstract void configurePinnedHeader(View header, int position, int alpha);

    /** Asks for the given page of a paged list. The app never turns paging on, so the list does not call it. */
    protected abstract void onNextPageRequested(int page);

    /** The section of the first visible row has changed to section. */
    protected void sectionChanged(int section) {
    }
}
