/*
 * Shows an image icon for each link string, in one row, or split across two rows when there are
 * more than five. Every constructor runs setupLines to add the two horizontal rows. bindLinks
 * fills them, and createLinkIcon builds each icon and passes its link to ImageLoaderUtils under
 * the page's lifecycle.
 */
package com.ss.android.evvidex.publish.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.util.DataTools
import com.ss.android.evvidex.common.util.ImageLoaderUtils

import platform.android.extension.setVisible
import platform.http.PageLifecycle

class CreateBlogTwoLineGroupView: LinearLayout{
    private lateinit var mFirstLineContainer : LinearLayout
    private lateinit var mSecondLineContainer : LinearLayout

    /**
     * All three constructors call setupLines, so the rows exist whether the view is created in
     * code or inflated from XML.
     */
    constructor(context: Context): super(context) {
        setupLines()
    }

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
        setupLines()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr){
        setupLines()
    }

    private fun setupLines(){
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.LEFT

        mFirstLineContainer = LinearLayout(context)
        mFirstLineContainer.orientation = LinearLayout.HORIZONTAL
        addView(mFirstLineContainer, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        mFirstLineContainer.gravity = Gravity.LEFT

        mSecondLineContainer = LinearLayout(context)
        mSecondLineContainer.orientation = LinearLayout.HORIZONTAL
        addView(mSecondLineContainer, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        mSecondLineContainer.gravity = Gravity.LEFT
    }

    fun bindLinks(pageLifecycle: PageLifecycle, links: List<String>){
        // Clearing first lets the view be bound again without keeping the previous list's icons;
        // an empty list leaves both rows empty and the second hidden.
        mFirstLineContainer.removeAllViews()
        mSecondLineContainer.removeAllViews()

        val size = links.size
        val useMultiLines = size > 5
        mSecondLineContainer.setVisible(useMultiLines)
        
        if(useMultiLines) {
            // Icons alternate by index: with 6 links, indices 0, 2 and 4 fill the first row and 1,
            // 3 and 5 the second.
            for (i in 0..links.size-1) {
                if (i % 2 == 0) {
                    mFirstLineContainer.addView(createLinkIcon(pageLifecycle, links.get(i), mFirstLineContainer))
                } else {
                    mSecondLineContainer.addView(createLinkIcon(pageLifecycle, links.get(i), mSecondLineContainer))
                }
            }
        } else {
            for (link in links) {
                mFirstLineContainer.addView(createLinkIcon(pageLifecycle, link, mFirstLineContainer))
            }
        }
    }
    
    private fun createLinkIcon(lifecycle: PageLifecycle, link: String, group: ViewGroup): View {
        // Inflating with the row as parent but without attaching gives the icon LinearLayout
        // params, which the cast on the next line needs; the caller adds the view itself.
        val iconView = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.layout_small_group_icon, group, false) as ImageView
        val params = iconView.getLayoutParams() as LinearLayout.LayoutParams
        val margin = DataTools.dip2px(context, 5f)
        params.leftMargin = margin
        // Only second-row icons get a top margin, which leaves a gap between the two rows.
        if (group == mSecondLineContainer) {
            params.topMargin = margin
        }
        iconView.setLayoutParams(params)
        ImageLoaderUtils.displayImage(lifecycle, link, iconView)
        return iconView
    }
}
