/*
 * Replaces the title view of each tab in this tab layout with one inflated from a list of
 * TabModel, and restyles tabs as they are selected or deselected. setTitleList stores the list and
 * builds the views right away. setTabSelectedListener must be called on its own to turn on
 * selection styling. The selected and normal handlers look up tab_text inside the tab's custom
 * view, so they only restyle tabs that received a view from getTabView.
 */
package com.ss.android.evvidex.common.view.tablayout

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.ss.android.evvidex.R
import com.ss.android.evvidex.application.EvviDexApplication

import platform.android.extension.findColor
import platform.android.extension.findViewByIdCompat

class TabLayoutViewTest : MaterialTabLayout {

    /**
     * Title i belongs to tab position i; setTitleList replaces the whole list.
     */
    private var titleList: ArrayList<TabModel> = ArrayList()

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * The caller's list itself is kept, not a copy; index picks the tab to select while the views
     * are built.
     */
    fun setTitleList(list: ArrayList<TabModel>, index: Int) {
        titleList = list
        setupTabIcons(index)
    }

    private fun setupTabIcons(selectIndex: Int) {
        val count = titleList.size
        // The loop runs over titles, not tabs; where getTabAt gives null, that position is
        // skipped. An index outside the range, for example 5 with three titles, selects nothing.
        for (i in 0 until count) {
            getTabAt(i)?.customView = getTabView(i)
            if(i == selectIndex) {
                getTabAt(i)?.select()
            }
        }
    }

    private fun getTabView(position: Int): View {
        // With a null parent the item root's layout params are not resolved against any parent;
        // the tab layout gives the view its own size.
        val v = LayoutInflater.from(EvviDexApplication.instance()).inflate(R.layout.tablayout_item_view, null)
        val tvTabTitle = v.findViewByIdCompat<View>(R.id.tab_text) as TextView
        val stateView = v.findViewByIdCompat<View>(R.id.tab_message_state)
        tvTabTitle.text = titleList[position].name
        return v
    }

    /**
     * Until this runs, selection changes leave colours, weight and scale untouched.
     */
    fun setTabSelectedListener() {
        this.setOnMaterialTabSelectedListener(object : MaterialTabLayout.MaterialTabSelectedListener{
            // isChecked picks the style: true grows and bolds the tab, false returns it to normal.
            override fun onTabSelected(tab: Tab, isChecked: Boolean) {
                if(isChecked) {
                    changeTabSelect(tab)
                } else {
                    changeTabNormal(tab)
                }
            }
        })
    }

    @SuppressLint("ObjectAnimatorBinding")
    private fun changeTabSelect(tab: Tab) {
        val customView = tab.customView
        val title = customView?.findViewByIdCompat<View>(R.id.tab_text)
        val stateView = customView?.findViewByIdCompat<View>(R.id.tab_message_state)
        if(title is TextView) {
            title.setTextColor(EvviDexApplication.instance().findColor(R.color.sezhi_7))
            val paint = title.paint
            paint.isFakeBoldText = true
        }
        // The update listener below copies each animated value into scaleX and scaleY, so both
        // axes grow together.
        val value = ObjectAnimator.ofFloat(customView, "", 1f, 1.1f)
                .setDuration(200)
        value.start()
        // scale the tab view along with the animated value
        value.addUpdateListener { animation ->
            val scale = animation.animatedValue as Float
            customView?.scaleX = scale
            customView?.scaleY = scale
        }
    }

    @SuppressLint("ObjectAnimatorBinding")
    private fun changeTabNormal(tab: Tab) {
        val customView = tab.customView
        val title = customView?.findViewByIdCompat<View>(R.id.tab_text)
        if(title is TextView) {
            title.setTextColor(EvviDexApplication.instance().findColor(R.color.sezhi_6))
            val paint = title.paint
            paint.isFakeBoldText = false
        }
        // Ending at 1 returns a deselected tab to its natural size.
        val value = ObjectAnimator.ofFloat(customView, "", 1.1f, 1f)
                .setDuration(200)
        value.start()
        // scale the tab view along with the animated value
        value.addUpdateListener { animation ->
            val scale = animation.animatedValue as Float
            customView?.scaleX = scale
            customView?.scaleY = scale
        }
    }

}
