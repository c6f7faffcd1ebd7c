package com.ss.android.evvidex.common.view.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * The scroll view of a text post: the article (a web view) above, the comment list below.
 * toggleScrollToListView jumps between the two.
 */
public class DetailScrollView extends ScrollView {

    public DetailScrollView(Context context) {
        super(context);
    }

    public DetailScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Scrolls to the top of the list when above it, else back to the top. */
    public void toggleScrollToListView() {
        int listTop = getListTop();
        if (getScrollY() < listTop) {
            smoothScrollTo(0, listTop);
        } else {
            smoothScrollTo(0, 0);
        }
    }

    private int getListTop() {
        if (getChildCount() == 0) {
            return 0;
        }
        View content = getChildAt(0);
        if (content instanceof ViewGroup && ((ViewGroup) content).getChildCount() > 1) {
            ViewGroup group = (ViewGroup) content;
            return group.getChildAt(group.getChildCount() - 1).getTop();
        }
        return content.getHeight();
    }
}
