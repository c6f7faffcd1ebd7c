/*
 * Four-row variant: it raises the row limit to 4 and derives the available line width from the
 * screen, while keeping the base sizing values.
 */
package com.ss.android.evvidex.publish

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.util.DataTools

/**
 *  支持最多4行的标签
 */
class CreateBlogFourLineTagView : BasePhotoTagsView {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * 初始化图集标签View
     */
    override fun initView() {
        // Does not call super.initView, so the base padding, gravity and sizes are repeated here.
        setMaxLines(4)
        orientation = VERTICAL
        gravity = Gravity.RIGHT
        val padding = DataTools.dip2px(context, 5f)
        setPadding(padding, padding, padding, padding)

        mRedundantWidth = DataTools.dip2px(context, 32f)
        mCharWidth = DataTools.dip2px(context, 12f).toFloat()
        mGapWidth = DataTools.dip2px(context, 8f)

        val dm = resources.displayMetrics
        // Uses the fields set just above, so it must stay after them. Example at density 2 on a
        // 1080 px screen: measureTagWidth("   ") = 64 + 3 × 24 = 136, 13 dp = 26, giving 918.
        mLineWidth = dm.widthPixels - measureTagWidth("   ") - DataTools.dip2px(context, 13f)
    }

    @SuppressLint("InflateParams")
    override fun createTagView(tag: String, canOnClick: Boolean, container: ViewGroup): View {
        // Inflates with the application context, where the base uses the view's own context.
        val view = LayoutInflater.from(context.applicationContext).inflate(R.layout.layout_edit_blog_common_tag_cell, null)
        val tvChild = view.findViewById<TextView>(R.id.add_label_text)
        tvChild.text = tag
        tvChild.setOnClickListener { cellClickAction?.action(tag) }
        tvChild.isEnabled = canOnClick

        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.setMargins(0, 0, mGapWidth, 0)
        container.addView(tvChild, layoutParams)
        return tvChild
    }
}
