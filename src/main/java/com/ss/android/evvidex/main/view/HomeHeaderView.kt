/*
 * Inflates the home header layout into a vertical LinearLayout and sends taps on the search box
 * and two icon views to actions set later. setupWithViewPager ties the tab strip to a pager and
 * its titles. animateVisible slides the whole header by translationY over 200 ms and passes every
 * frame to the caller's listener too. mIsShow tracks the target state, so a repeated call does
 * nothing.
 */
package com.ss.android.evvidex.main.view

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager

import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.view.tablayout.TabLayoutViewTest
import com.ss.android.evvidex.common.view.tablayout.TabModel

import platform.util.action.Action0

/**
 * Header of the home page: the search box, the tag and photo-library entries and the home tabs.
 * It slides up out of sight and back; each animation frame goes to the listener given.
 */
class HomeHeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val tvSearch: TextView
    private val tabLayout: TabLayoutViewTest
    private var searchClickAction: Action0? = null
    private var tagMoreClickAction: Action0? = null
    private var providePhotoClickAction: Action0? = null
    /**
     * Holds the target state, not the position: it flips as soon as a slide starts.
     */
    private var mIsShow = true
    private var animator: ValueAnimator? = null

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.widget_home_header_view, this)
        tvSearch = findViewById<TextView>(R.id.home_header_tv_search)!!
        tabLayout = findViewById<TabLayoutViewTest>(R.id.home_header_tab_layout)!!
        tvSearch.setOnClickListener { searchClickAction?.action() }
        // These two views are looked up with ?. so a layout without them only gets no listener.
        findViewById<View>(R.id.home_header_iv_tag_more)?.setOnClickListener { tagMoreClickAction?.action() }
        findViewById<View>(R.id.home_header_iv_provide_photo)?.setOnClickListener { providePhotoClickAction?.action() }
    }

    fun getMIsShow(): Boolean = mIsShow

    fun setSearchClickAction(action: Action0) {
        searchClickAction = action
    }

    fun setTagMoreClickAction(action: Action0) {
        tagMoreClickAction = action
    }

    fun setProvidePhotoClickAction(action: Action0) {
        providePhotoClickAction = action
    }

    fun setSearchDefaultKey(key: String?) {
        tvSearch.hint = key ?: ""
    }

    fun setupWithViewPager(viewPager: ViewPager, list: ArrayList<TabModel>) {
        tabLayout.setupWithViewPager(viewPager)
        // Titles are set after the pager is attached, and the pager's current item becomes the
        // selected tab.
        tabLayout.setTitleList(list, viewPager.currentItem)
        tabLayout.setTabSelectedListener()
    }

    /**
     * Slides the header to 0 (shown) or to minus its height (hidden). Nothing runs when it is
     * already in that state.
     */
    fun animateVisible(show: Boolean, listener: ValueAnimator.AnimatorUpdateListener) {
        if (mIsShow == show) return
        mIsShow = show
        // Cancels a running slide so two animators never both write translationY. The new slide
        // starts from wherever the old one stopped, e.g. at -40 on its way to -120.
        animator?.cancel()
        val target = if (show) 0f else -height.toFloat()
        animator = ValueAnimator.ofFloat(translationY, target).apply {
            duration = 200
            addUpdateListener { translationY = it.animatedValue as Float }
            addUpdateListener(listener)
            start()
        }
    }
}
