/*
 * Reserves and paints a colored strip under each item from adapter position 0 through
 * lastDecoratedPosition. getItemOffsets adds dividerHeight of bottom space for those positions,
 * and onDraw fills that space with the paint, so both apply the same range. With the default of
 * -1, nothing is offset or drawn until setLastDecoratedPosition is called.
 */
package com.ss.android.evvidex.detail.view

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.roundToInt

class DetailDividerItemDecoration(height:Int, color:String) : RecyclerView.ItemDecoration() {

    /**
     * -1 decorates nothing; 2 decorates positions 0, 1 and 2.
     */
    private var lastDecoratedPosition = -1
    private val paint = Paint()
    private var dividerHeight = 10

    init {
        // Color.parseColor throws IllegalArgumentException for an unparseable string, so
        // construction fails on a bad color.
        paint.color = Color.parseColor(color)
        dividerHeight = height
    }

    fun setLastDecoratedPosition(position: Int) {
        lastDecoratedPosition = position
    }

    override fun getItemOffsets(outRect: Rect, itemPosition: Int, parent: RecyclerView) {
        super.getItemOffsets(outRect, itemPosition, parent)
        if (lastDecoratedPosition >= 0 && itemPosition <= lastDecoratedPosition) {
            // Indexed assignment calls Rect.set(left, top, right, bottom), so only the bottom
            // offset becomes dividerHeight.
            outRect[0, 0, 0] = dividerHeight
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            // With lastDecoratedPosition at -1 the range 0..-1 is empty, and children without an
            // adapter position (-1) are always skipped.
            if (parent.getChildAdapterPosition(child) in 0..lastDecoratedPosition) {
                val params = child.layoutParams as RecyclerView.LayoutParams
                val left = parent.paddingLeft
                // Adding translationY keeps the strip under the child while it animates; bottom
                // 300, margin 8 and no translation give a strip from 308 to 318 for a height of
                // 10.
                val top = child.bottom + params.bottomMargin + ViewCompat.getTranslationY(child).roundToInt()
                val right = parent.width - parent.paddingRight
                val bottom = top + dividerHeight
                c.drawRect(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat(), paint)
            }
        }
    }
}
