/*
 * Shows one dot per ViewPager page. The current page's dot is enabled and every other dot
 * disabled. setViewPager must be called after the pager has an adapter; it rebuilds the dots and
 * registers a listener. That listener moves the enabled state as pages are selected.
 */
package com.ss.android.evvidex.comment.rich.face

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.viewpager.widget.ViewPager

import com.bytedance.common.utility.UIUtils
import com.ss.android.evvidex.R

class PagerDotView : LinearLayout {

    private val dots = ArrayList<ImageView>()
    /**
     * Lazy, because converting dp to pixels needs the view's context.
     */
    private val dotSizeLazy :Int by lazy { UIUtils.dip2Px(
        context,
        6f
    ).toInt()}
    private val defaultMarginLazy : Int by lazy { UIUtils.dip2Px(context, 6f).toInt()}

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    fun setViewPager(pager: ViewPager) {
        // With no adapter or zero pages, the existing dots and listener are left unchanged.
        val adapter = pager.adapter ?: return
        val count = adapter.count
        if (count <= 0) {
            return
        }
        // Clearing first means repeated calls replace the dots instead of adding more.
        this.removeAllViews()
        dots.clear()
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        for (i in 0 until count) {
            val imageView = ImageView(context)
            val layoutParams = LayoutParams(dotSizeLazy, dotSizeLazy)
            // The margin goes only between dots, so the row stays centred.
            if (i != 0) {
                layoutParams.leftMargin = defaultMarginLazy
            }
            addView(imageView, layoutParams)
            imageView.setBackgroundResource(R.drawable.page_dot)
            dots.add(imageView)
        }
        // The first dot is marked regardless of which page the pager is currently showing.
        if (dots.size > 0) {
            clearSelection()
            dots[0].setEnabled(true)
        }
        // Removing before adding means repeated calls on the same pager register the listener only
        // once.
        pager.removeOnPageChangeListener(onPageChangeListener)
        pager.addOnPageChangeListener(onPageChangeListener)
    }

    private val onPageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        }

        override fun onPageSelected(position: Int) {
            clearSelection()
            // Guards against a position past the dot count if the page count grew after
            // setViewPager.
            if (position < dots.size) {
                dots[position].setEnabled(true)
            }
        }

        override fun onPageScrollStateChanged(state: Int) {

        }
    }

    private fun clearSelection() {
        for (imageView in dots) {
            imageView.setEnabled(false)
        }
    }
}
