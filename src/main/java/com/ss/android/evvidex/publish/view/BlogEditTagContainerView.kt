/*
 * A horizontal row with a fixed text label followed by a scrollable strip of tag cells. setTags
 * rebuilds the strip from a list, and each cell reports its own tag text to tagClickAction when
 * tapped. setMaxWidth caps the row's width, which the onMeasure override applies.
 */
package com.ss.android.evvidex.publish.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.util.DataTools
import platform.android.extension.setVisible
import platform.util.action.Action1

class BlogEditTagContainerView : LinearLayout {

    private lateinit var tagContainer: LinearLayout

    private lateinit var labelTextView: TextView

    private val sideMargin = DataTools.dip2px(context.applicationContext, 15f)

    private val labelMargin = DataTools.dip2px(context.applicationContext, 10f)

    private val tagSpacing = DataTools.dip2px(context.applicationContext, 8f)

    private val tagPaddingStart = DataTools.dip2px(context.applicationContext, 5f)

    var tagClickAction: Action1<String>? = null

    /**
     * 0 or less means no cap; the parent's width spec is used unchanged.
     */
    private var maxWidth = 0

    constructor(context: Context) : super(context) {
        setupViews()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setupViews()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setupViews()
    }

    private fun setupViews() {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        labelTextView = TextView(context)
        val labelLayoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        labelTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        labelTextView.setText(R.string.frequently_used_tags_label)
        labelTextView.setTextColor(ContextCompat.getColor(context, R.color.sezhi_5))
        addView(labelTextView, labelLayoutParams)


        val scrollView = HorizontalScrollView(context)
        scrollView.isHorizontalScrollBarEnabled = false
        scrollView.isHorizontalFadingEdgeEnabled = true;
        scrollView.setFadingEdgeLength(10);
        // A width of 0 with weight 1 gives the scroll view all the width left after the label, so
        // long tag lists scroll instead of pushing the label out.
        val scrollLayoutParams = LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT)
        scrollLayoutParams.weight = 1f
        addView(scrollView, scrollLayoutParams)
        scrollView.setPadding(tagPaddingStart, tagSpacing, 0, tagSpacing)

        tagContainer = LinearLayout(context)
        tagContainer.orientation = HORIZONTAL
        val containerLayoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        scrollView.addView(tagContainer, containerLayoutParams)
    }

    fun setTags(tags: List<String>) {
        // An empty list hides the whole row and leaves the strip empty.
        setVisible(tags.isNotEmpty())
        // Clearing first makes repeated calls replace the tags rather than append to them.
        tagContainer.removeAllViews()
        tags.forEach {
            addTag(it)
        }
    }

    private fun addTag(tag: String) {
        // Inflated without a parent, so layout params from the cell's root are dropped and the
        // ones set below apply.
        val tagView = LayoutInflater.from(context.applicationContext).inflate(R.layout.layout_edit_blog_common_tag_cell, null) as TextView
        tagView.setOnClickListener {
            // Each listener captures its own tag string; with no action set, a tap does nothing.
            tagClickAction?.action(tag)
        }
        tagView.text = tag
        val layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Every cell, the last included, gets this gap on its right.
        layoutParams.rightMargin = tagSpacing
        tagContainer.addView(tagView, layoutParams)
    }

    fun setLabelText(text: String) {
        labelTextView.text = text
    }

    /**
     * Stored only; it does not request a new layout, so it takes effect on the next measure pass.
     */
    fun setMaxWidth(maxWidth: Int) {
        this.maxWidth = maxWidth
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (maxWidth > 0) {
            // The parent's width mode is replaced: with maxWidth 600 and a parent offering exactly
            // 1080, the row is measured at most 600 wide.
            super.onMeasure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST), heightMeasureSpec)
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}
