package com.ss.android.evvidex.publish.filter

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing for a horizontal list: first before the first item, space between items, last after the
 * last item (pixels).
 */
class ParameterizeHorizontalItemDecoration(
    private val first: Int,
    private val space: Int,
    private val last: Int,
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val count = parent.adapter?.itemCount ?: 0
        outRect.left = if (position == 0) first else space
        outRect.right = if (position == count - 1) last else 0
    }
}
