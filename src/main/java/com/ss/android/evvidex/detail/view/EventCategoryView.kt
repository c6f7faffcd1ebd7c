/*
 * Shows category strings in a RecyclerView, two per row, inside a panel that slides down from
 * above and has a close button. setListData groups the strings into pairs, passes them to
 * EventCategoryListAdapter and calls show. The cancel button starts the slide-up animation and
 * then calls cancelAction. setItemClick forwards a string callback to the adapter created in init.
 * The adapter starts with a load-more footer already in its no-more-data state.
 */
package com.ss.android.evvidex.detail.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationSet
import android.view.animation.DecelerateInterpolator
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.base.recycler.LoadMoreView
import com.ss.android.evvidex.detail.model.EventCategoryListAdapter
import platform.android.extension.findDrawable
import platform.android.extension.findViewByIdCompat
import platform.util.action.Action0
import platform.util.action.Action1

class EventCategoryView : FrameLayout {
    private lateinit var cancelView: ImageView
    private lateinit var topTipView: TextView
    private lateinit var eventListView: RecyclerView
    private lateinit var listAdapter: EventCategoryListAdapter
    /**
     * Runs right after the slide-up animation starts, not when it ends.
     */
    var cancelAction: platform.util.action.Action0? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Runs after the superclass constructor for each of the three constructors.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.widget_event_category_layout, this)
        bindViews()

        listAdapter = EventCategoryListAdapter()
        val loadMoreView = LoadMoreView(context)
        loadMoreView.setNoMoreDataDesc("没有更多了～")
        listAdapter.addLoadMoreView(loadMoreView)
        // Marks the list as complete from the start, so the footer shows its no-more-data text.
        listAdapter.setNoMoreData(true)
        eventListView.adapter = listAdapter

        cancelView.setOnClickListener {
            dismiss()
            cancelAction?.action()
        }
    }

    private fun bindViews() {
        cancelView = findViewByIdCompat(R.id.cancel) as ImageView
        topTipView = findViewByIdCompat(R.id.top_tip) as TextView
        eventListView = findViewByIdCompat(R.id.event_list_view) as RecyclerView

        val drawable = findDrawable(R.drawable.ic_quotation_mark_black)
        // Scales the icon to 0.8 of the text size while keeping its aspect ratio; a 40x30 drawable
        // with a 30 px text size gives a 32x24 box.
        val ratio = 1.0f * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight()
        val width:Int = (ratio * topTipView.textSize * 0.8f).toInt()
        val height:Int = (topTipView.textSize * 0.8f).toInt()
        drawable.setBounds(0, 0, width, height)
        // Unlike the WithIntrinsicBounds variant, this call relies on the bounds set just above.
        topTipView.setCompoundDrawables(drawable, null, null, null)
    }


    fun setItemClick(itemAction: platform.util.action.Action1<String>) {
        listAdapter.categoryAction = itemAction
    }

    /**
     * Resizes parentView, not this view, so that it reaches from its top on screen to the bottom
     * of the display; a top at y=200 on a 1920 px display gives a height of 1720.
     */
    fun setViewLocation(parentView: View) {
        val loc = intArrayOf(0, 0)
        parentView.getLocationOnScreen(loc)
        val lps = parentView.getLayoutParams()
        lps.height = context.getResources().getDisplayMetrics().heightPixels - loc[1]
        parentView.setLayoutParams(lps)
    }

    fun setListData(categoryList: List<String>?) {
        // A null list leaves the current rows and visibility unchanged.
        if(categoryList == null)
            return
        categoryList.isEmpty()

        // Group the categories into rows of two
        val listResult = ArrayList<ArrayList<String>>()
        // Even indexes start a row and odd ones join it, so [a, b, c] becomes [[a, b], [c]]; an
        // empty list gives no rows but still shows the panel.
        for (i in categoryList.indices) {
            if (i % 2 == 0) {
                val tmp = ArrayList<String>()
                tmp.add(categoryList[i])
                listResult.add(tmp)
            } else {
                if (listResult.size > 0) {
                    listResult[listResult.size - 1].add(categoryList[i])
                }
            }
        }

        // Replaces all rows and refreshes the whole list.
        listAdapter.setItems(listResult)
        listAdapter.notifyDataSetChanged()
        // The slide-in replays every time data is set.
        show()
    }

    fun show() {
        visibility = View.VISIBLE
        val animSet = AnimationSet(true)
        // Moves from one full view height above its place down to its place.
        val trans = TranslateAnimation(
            TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
            TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
            TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
            TranslateAnimation.RELATIVE_TO_SELF, 0.0f
        )
        trans.interpolator = DecelerateInterpolator()
        animSet.addAnimation(trans)
        animSet.duration = 400
        // fillAfter keeps the end position once the animation finishes.
        animSet.fillAfter = true
        startAnimation(animSet)
    }

    fun dismiss() {
        // Visibility stays VISIBLE; the panel leaves sight only through the kept end translation
        // of the slide-up.
        visibility = View.VISIBLE
        val animSet = AnimationSet(true)
        val trans = TranslateAnimation(
            TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
            TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
            TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
            TranslateAnimation.RELATIVE_TO_SELF, -1.0f
        )
        trans.interpolator = DecelerateInterpolator()
        animSet.addAnimation(trans)
        animSet.duration = 400
        animSet.fillAfter = true
        startAnimation(animSet)
    }
}
