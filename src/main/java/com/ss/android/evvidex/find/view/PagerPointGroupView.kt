/*
 * Draws a row of page-indicator dots centred inside this layout and marks one of them as selected.
 * Each constructor builds the same horizontal LinearLayout and adds it centred, so all three entry
 * points end with the same single child. The page-change listener turns a selected page into a dot
 * index. setSelectPosition then resets every dot to the narrow unselected image and widens the
 * chosen one. Every dot is expected to be an ImageView already placed in indicatorContainer.
 */
package com.ss.android.evvidex.find.view

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.viewpager.widget.ViewPager

import com.sina.weibo.sdk.utils.UIUtils
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.view.cycleview.CycleViewPager

class PagerPointGroupView: RelativeLayout{

    /**
     * Dip sizes are converted to pixels once, at construction, from this view's context.
     */
    private val unselectedWidth = UIUtils.dip2px(6, context)
    private val selectedWidth = UIUtils.dip2px(15, context)
    private val pointSpacing = UIUtils.dip2px(3, context)
    private var pager: ViewPager? = null
    private val indicatorContainer: LinearLayout
    private val pageChangeListener: ViewPager.OnPageChangeListener = object : ViewPager.OnPageChangeListener{
        override fun onPageScrollStateChanged(state: Int) {

        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        }

        // For a CycleViewPager the position argument is ignored and the pager's own current
        // position is read instead, so a current position of 1 selects dot 0.
        override fun onPageSelected(position: Int) {
            // A cycling pager reports positions shifted by one
            if (pager is CycleViewPager){
                setSelectPosition((pager as CycleViewPager).getCurrentPosition() - 1)
            }else{
                setSelectPosition(position)
            }

        }

    }

    constructor(context: Context) : super(context) {
        var rule = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        rule.addRule(RelativeLayout.CENTER_IN_PARENT  )
        indicatorContainer = LinearLayout(context)
        indicatorContainer.orientation = LinearLayout.HORIZONTAL
        addView(indicatorContainer!!, rule)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        var rule = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        rule.addRule(RelativeLayout.CENTER_IN_PARENT  )
        indicatorContainer = LinearLayout(context)
        indicatorContainer.orientation = LinearLayout.HORIZONTAL
        addView(indicatorContainer!!, rule)
    }

    /**
     * Same setup as the other two constructors: a wrap-content LinearLayout centred in this
     * RelativeLayout holds every dot.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        var rule = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        rule.addRule(RelativeLayout.CENTER_IN_PARENT  )
        indicatorContainer = LinearLayout(context)
        indicatorContainer.orientation = LinearLayout.HORIZONTAL
        addView(indicatorContainer!!, rule)
    }


    private fun setSelectPosition(index: Int){
        // An out-of-range index is ignored and leaves the current state alone. With three dots, 3
        // or -1 changes nothing, and an empty container never selects anything.
        if (indicatorContainer.childCount > index && index >= 0){
            for (i in 0..indicatorContainer.childCount - 1){
                setPointState(i, false)
            }
            setPointState(index, true)
        }
    }

    /**
     * Casts the child to ImageView, so a child of any other type throws ClassCastException.
     */
    private fun setPointState(position: Int, isSelected: Boolean){
        (indicatorContainer.getChildAt(position) as ImageView).apply {
            var params = layoutParams
            if (isSelected){
                params.width = selectedWidth
                setImageResource(R.drawable.pager_point_selected)
            }else{
                params.width = unselectedWidth
                setImageResource(R.drawable.pager_point_unselected)
            }
            // Assigning the params back makes the view request a new layout, so the new width is
            // actually applied.
            layoutParams = params
        }

    }
}
