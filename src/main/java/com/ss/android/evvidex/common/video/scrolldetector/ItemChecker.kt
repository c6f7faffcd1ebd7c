/*
 * Searches a RecyclerView's attached children for a fully visible view, for VideoTracker trackers
 * only. The tracker's edge sets the direction. Top, left and right scan forward from the first
 * child, and bottom scans backward from the last child. A null list, any other tracker type, any
 * other edge or no match gives null.
 */
package com.ss.android.evvidex.common.video.scrolldetector

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.ss.android.evvidex.common.video.tracker.IViewTracker
import com.ss.android.evvidex.common.video.tracker.VideoTracker

import platform.android.extension.findViewByIdCompat

object ItemChecker {
    fun getNextTrackerView(recyclerView: RecyclerView?, tracker: IViewTracker):View? {
        if (recyclerView == null){
            return null
        }
        val childCount = recyclerView.childCount
        if (tracker is VideoTracker) {
            val edge = tracker.edge
            if (edge == tracker.TOP_EDGE || edge == tracker.RIGHT_EDGE || edge == tracker.LEFT_EDGE) {
                for (i in 0 until childCount) {
                    // A null child ends the whole search with null instead of skipping to the next
                    // child.
                    val childAt = recyclerView.getChildAt(i) ?: return null
                    val findViewById = childAt.findViewByIdCompat(0)
                    if (findViewById != null) {
                        val rect = Rect()
                        findViewById.getLocalVisibleRect(rect)
                        // The visible rect must start at 0,0 and span the view's full height. For
                        // example, a view 300 high with its top 100 px clipped gives top 100, so
                        // it is rejected.
                        if (rect.bottom >= 0 && rect.left == 0 && rect.top == 0 && rect.bottom - rect.top == findViewById.getHeight()) {
                            return findViewById
                        }
                    }

                }
            } else if (edge == tracker.BOTTOM_EDGE) {
                // The reverse scan makes the lowest fully visible child win.
                var i = childCount - 1
                while (i >= 0) {
                    val childAt = recyclerView.getChildAt(i) ?: return null
                    val findViewById = childAt.findViewByIdCompat(0)
                    if (findViewById != null) {
                        val rect = Rect()
                        findViewById.getLocalVisibleRect(rect)
                        if (rect.left == 0 && rect.top == 0 && rect.bottom - rect.top == findViewById.getHeight()) {
                            return findViewById
                        }
                    }
                    i--
                }
            }
        }
        return null
    }
}
