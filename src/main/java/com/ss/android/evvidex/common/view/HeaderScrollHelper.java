package com.ss.android.evvidex.common.view;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ScrollView;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Tells HeaderViewPager whether the page's scrollable view is at its top, so that a downward
 * drag brings the header back only then.
 */
public class HeaderScrollHelper {

    public interface ScrollableContainer {
        View getScrollableView();
    }

    private ScrollableContainer mCurrentScrollableContainer;

    public void setCurrentScrollableContainer(ScrollableContainer container) {
        mCurrentScrollableContainer = container;
    }

    /** True when there is no scrollable view or it cannot scroll further up. */
    public boolean isTop() {
        View view = mCurrentScrollableContainer == null ? null : mCurrentScrollableContainer.getScrollableView();
        if (view == null) {
            return true;
        }
        if (view instanceof RecyclerView || view instanceof AbsListView || view instanceof ScrollView
                || view instanceof WebView) {
            return !view.canScrollVertically(-1);
        }
        return !view.canScrollVertically(-1);
    }
}
