/*
 * Lays out tag cells left to right and wraps them into rows, with a "more" cell that hides the
 * remaining tags until it is tapped. Child 0 is always the more view, and tags follow from index
 * 1. layoutChildren walks the children in order: once from onMeasure to find the height and once
 * from onLayout to position them. While expandable is true, space is kept for the more view, and
 * the first tag that overflows ends the walk with the more view placed in that row. Tapping the
 * more view clears expandable and requests a layout, so all tags then wrap freely.
 */
package com.ss.android.evvidex.detail.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.applog.ButtonClickLogHelper
import com.ss.android.evvidex.common.base.BaseActivity
import com.ss.android.evvidex.common.entity.TagEntity
import com.ss.android.evvidex.common.util.DataTools
import platform.android.extension.setVisible
import platform.util.action.Action2

class PicDetailTagView : ViewGroup {
    var entityTags: List<TagEntity>? = null
        set(value) {
            field = value
            if (value != null && value.isNotEmpty()) {
                removeAllViews()
                // The more view is detached from any other parent before addView, because addView
                // throws if the child already has a parent.
                if (mMoreView.parent != null) {
                    if (mMoreView.parent is ViewGroup) {
                        (mMoreView.parent as ViewGroup).run { removeView(mMoreView) }
                    }
                }
                addView(mMoreView)
                addTagViews(value)
            }
        }
    private lateinit var mMoreView: TextView
    private val horizontalSpacing: Int = DataTools.dip2px(context.applicationContext, 8f)
    private val verticalSpacing: Int = DataTools.dip2px(context.applicationContext, 8f)
    private val padding: Int = DataTools.dip2px(context.applicationContext, 0f)
    private var expandable: Boolean = true
    /**
     * Rows are counted from 1, so with a threshold of 1 space for the more view is kept from the
     * first row on, and the collapsed view shows a single row of tags.
     */
    private val moreThreshold = 1
    var tagClickAction: Action2<View, TagEntity>? = null

    constructor(context: Context) : super(context) {
        initMoreView()
    }

    constructor(context: Context, attr: AttributeSet?) : super(context, attr) {
        initMoreView()
    }

    constructor(context: Context, attr: AttributeSet?, defStyleAttr: Int) : super(context, attr, defStyleAttr) {
        initMoreView()
    }

    private fun addTagViews(list: List<TagEntity>?) {
        val inflater = LayoutInflater.from(context.applicationContext)
        if (list != null && list.isNotEmpty()) {
            for (tag in list) {
                val textView = inflater.inflate(R.layout.layout_pic_detail_tag_cell, this, false) as TextView
                // Tags with an empty name get no cell, so the child count can be lower than the
                // list size.
                if (!TextUtils.isEmpty(tag.tag_name)) {
                    textView.text = tag.tag_name
                    this.addView(textView)
                    textView.setOnClickListener {
                        tagClickAction?.action(it, tag)
                    }
                }
            }
        }
    }

    private fun initMoreView() {
        mMoreView = LayoutInflater.from(context.applicationContext).inflate(R.layout.layout_pic_detail_tag_cell, this, false) as TextView
        mMoreView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.white_arrow_down, 0, 0, 0)
        mMoreView.setText(R.string.ss_more)
        mMoreView.setOnClickListener {
            this@PicDetailTagView.expandable = false
            mMoreView.setVisible(false)
            requestLayout()
            if (context != null && context is BaseActivity) {
                ButtonClickLogHelper.clickClickMoreTags((context as BaseActivity).pageName, "")
            }
        }
        addView(mMoreView)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        val width = View.MeasureSpec.getSize(widthMeasureSpec)
        // The width is taken from the spec size whatever its mode, and the height comes from a
        // walk that positions nothing.
        val height = layoutChildren(width, false)
        setMeasuredDimension(width, height)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        layoutChildren(measuredWidth, true)
    }

    private fun layoutChildren(width: Int, updateLayout: Boolean): Int {
        var row: Int
        var x: Int
        var y: Int
        var prevHeightInRow: View? = null
        var firstChild: View?

        if (childCount >= 2) {
            // child 0 is the more view, child 1 starts the first row
            firstChild = getChildAt(1)
            firstChild.setVisible(true)
            if (updateLayout) {
                firstChild.layout(padding, padding, padding + firstChild.measuredWidth, padding + firstChild.measuredHeight)
            }
            x = firstChild.measuredWidth + padding
            y = padding
            row = 1
            prevHeightInRow = firstChild
        } else {
            row = 0
            x = 0
            y = 0
        }

        for (i in 2 until childCount) {
            val child = getChildAt(i)
            child.setVisible(true)
            var after = x + horizontalSpacing + child.measuredWidth
            // Example with padding 0, spacing 8, a view 300 wide, tags 100 wide and a more view 60
            // wide. Tag 2 needs 208, plus 68 kept for the more view, which makes 276, so it fits
            // at 108. Tag 3 would need 384, so the more view goes at 216 to 276 and the walk
            // stops.
            if (row >= moreThreshold && expandable) {
                after += horizontalSpacing + mMoreView.measuredWidth
            }

            if (after + padding > width) {
                if (row >= moreThreshold && expandable) {
                    val moreAfter = x + horizontalSpacing
                    // If even the more view does not fit after the last placed tag, that tag is
                    // hidden and the more view is put at the row's left edge instead. This hiding
                    // also happens during the measure walk.
                    if (moreAfter + mMoreView.measuredWidth + padding > width) {
                        prevHeightInRow?.apply {
                            setVisible(false)
                        }
                        if (updateLayout) {
                            val left = padding
                            val right = left + mMoreView.measuredWidth
                            mMoreView.layout(left, y, right, y + mMoreView.measuredHeight)
                            mMoreView.setVisible(true)
                        }
                    } else {
                        if (updateLayout) {
                            mMoreView.layout(x + horizontalSpacing, y, x + horizontalSpacing + mMoreView.measuredWidth, y + mMoreView.measuredHeight)
                            mMoreView.setVisible(true)
                        }
                    }
                    // Tags after this point get no new position in this pass.
                    break
                }

                row++
                if (updateLayout) {
                    val left = padding
                    // The next row's top is found from the height of the last child placed in the
                    // previous row.
                    val top = y + prevHeightInRow!!.measuredHeight + verticalSpacing
                    val right = left + child.measuredWidth
                    val bottom = top + child.measuredHeight
                    child.layout(left, top, right, bottom)
                }

                x = padding + child.measuredWidth
                y += prevHeightInRow!!.measuredHeight + verticalSpacing
            } else {
                if (updateLayout) {
                    child.layout(x + horizontalSpacing, y,
                            x + horizontalSpacing + child.measuredWidth, y + child.measuredHeight)
                }
                x += horizontalSpacing + child.measuredWidth
            }

            // The bottom of the last placed child, y plus its height, becomes the measured height.
            // With no tags the result is 0.
            prevHeightInRow = child
        }

        // measured height
        return if (prevHeightInRow != null) y + prevHeightInRow.measuredHeight else 0
    }
}
