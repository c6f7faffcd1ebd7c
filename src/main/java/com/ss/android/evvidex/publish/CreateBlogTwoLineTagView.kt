/*
 * Two-row variant: it keeps the base initView setup, then caps rows at 2, sets a minimum tag
 * width, a larger per-tag extra width and a screen-based line width, and uses a different tag
 * layout.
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
import com.bytedance.common.utility.UIUtils
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.util.DataTools

/**
 *  支持2行的标签
 */
class CreateBlogTwoLineTagView : BasePhotoTagsView {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * 初始化图集标签View
     */
    override fun initView() {
        // Runs the base setup first for padding; the assignments below then replace the base
        // sizes.
        super.initView()

        setMaxLines(2)
        // Example at density 2: minimum 136 px, extra 84, per character 24, so "ab" estimates 84 +
        // 48 = 132 and is raised to 136.
        mTagMinWidth = UIUtils.dip2Px(context, 68f)
        orientation = VERTICAL
        gravity = Gravity.RIGHT

        mRedundantWidth = DataTools.dip2px(context, 42f)
        mCharWidth = DataTools.dip2px(context, 12f).toFloat()
        mGapWidth = DataTools.dip2px(context, 8f)

        val dm = resources.displayMetrics
        // At density 2 on a 1080 px screen this is 1080 − 230 = 850.
        mLineWidth = dm.widthPixels - UIUtils.dip2Px(context, 115f)
    }

    @SuppressLint("InflateParams")
    override fun createTagView(tag: String, canOnClick: Boolean, container: ViewGroup): View {
        // The layout's root is cast to TextView itself; for disabled tags its compound drawables
        // and their padding are removed.
        val view = LayoutInflater.from(context).inflate(R.layout.photo_publish_label_selected_layout, null) as TextView
        if (!canOnClick) {
            view.setCompoundDrawables(null, null, null, null)
            view.compoundDrawablePadding = 0
        }
        view.text = tag
        view.setOnClickListener { cellClickAction?.action(tag) }
        view.isEnabled = canOnClick

        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.setMargins(0, 0, mGapWidth, 0)
        container.addView(view, layoutParams)
        return view
    }
}
