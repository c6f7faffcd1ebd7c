package com.ss.android.evvidex.publish.view.manager

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * A linear layout manager whose items are whole pages; it tells how far to scroll to bring an
 * item to the page's start.
 */
class ViewPagerLayoutManager(context: Context?, orientation: Int) : LinearLayoutManager(context, orientation, false) {

    /**
     * Pixels from the current scroll position to the start of the item at position, along the
     * orientation; negative for an item before the current one.
     */
    fun getScrollDistance(position: Int): Int {
        val first = findFirstVisibleItemPosition()
        val firstView = findViewByPosition(first) ?: return 0
        val page = if (orientation == VERTICAL) height else width
        val offset = if (orientation == VERTICAL) getDecoratedTop(firstView) else getDecoratedLeft(firstView)
        return (position - first) * page + offset
    }
}
