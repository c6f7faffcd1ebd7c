package com.ss.android.evvidex.lorriren.home

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Leaves a gap of gapDp between neighbouring items of a list, across it when horizontal, down it
 * otherwise. The last item gets none.
 */
class GapItemDecoration(private val gapDp: Float, private val horizontal: Boolean) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val count = parent.adapter?.itemCount ?: 0
        if (position == RecyclerView.NO_POSITION || position >= count - 1) {
            return
        }
        val gap = (gapDp * view.resources.displayMetrics.density + 0.5f).toInt()
        if (horizontal) {
            outRect.right = gap
        } else {
            outRect.bottom = gap
        }
    }
}
