/*
 * Caps a RecyclerView's measured height at a maximum read from its XML attributes; with no
 * positive maximum it measures like a plain RecyclerView.
 */
package com.ss.android.evvidex.common.base

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ss.android.evvidex.R

class MaxHeightRecyclerView : RecyclerView {
    private var mMaxHeight: Int = 0

    /**
     * Skips initialize, so views built in code have no cap.
     */
    constructor(context: Context) : super(context) {}

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initialize(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initialize(context, attrs)
    }

    private fun initialize(context: Context, attrs: AttributeSet?) {
        val a = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightRecyclerView)
        // first attribute of the styleable is the max height
        mMaxHeight = a.getLayoutDimension(0, mMaxHeight)
        a.recycle()
    }

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Replaces the parent's spec rather than combining with it: with a 300 px cap and a parent
        // offering exactly 800 px, the list measures at most 300 px. Values of zero or below,
        // including match_parent and wrap_content, keep the parent's spec.
        super.onMeasure(widthMeasureSpec, if (mMaxHeight > 0) {
            View.MeasureSpec.makeMeasureSpec(mMaxHeight, View.MeasureSpec.AT_MOST)
        } else heightMeasureSpec)
    }
}
