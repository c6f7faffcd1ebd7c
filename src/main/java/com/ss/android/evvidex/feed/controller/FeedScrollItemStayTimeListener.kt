/*
 * Measures how long a feed item stays the most visible one in a RecyclerView and reports that
 * dwell time. When scrolling settles, the child with the tallest visible part becomes the tracked
 * item: its adapter position and entry time are stored, and a ViewTreeObserver scroll listener is
 * attached to its view. The tracked item's time is reported when another item takes over, when its
 * visible part drops to a third of its height or less, or when reportAndReset is called. Only
 * stays from 1 s to 5 min on pic, text or film post holders that have a postCard are sent. The
 * RecyclerView reference is stored on the first scroll-state change, and reportAndReset does
 * nothing before that.
 */
package com.ss.android.evvidex.feed.controller

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ss.android.evvidex.common.applog.FeedLogHelper
import com.ss.android.evvidex.common.applog.LogUtil
import com.ss.android.evvidex.common.applog.monitor.MonitorHelper
import com.ss.android.evvidex.feed.view.FeedFilmPostViewHolder
import com.ss.android.evvidex.feed.view.FeedPicPostViewHolder
import com.ss.android.evvidex.feed.view.FeedTextPostViewHolder

class FeedScrollItemStayTimeListener : RecyclerView.OnScrollListener(), ViewTreeObserver.OnScrollChangedListener {
    /**
     * -1 means no item is currently tracked.
     */
    private var position = -1
    private var enterTimeMillis: Long = System.currentTimeMillis()
    private var visibleView: View? = null
    private var scrollState: Int = RecyclerView.SCROLL_STATE_DRAGGING
    private var recyclerView: RecyclerView? = null
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        this.recyclerView = recyclerView
        scrollState = newState
        // The tracked item is re-chosen only once scrolling stops; during dragging or settling the
        // current timer keeps running.
        if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            val layoutManager = recyclerView.layoutManager
            if (layoutManager != null && layoutManager is LinearLayoutManager) {
                val currentView = findMostVisibleChild(recyclerView)
                if (currentView != null) {
                    val currentTimerPosition = recyclerView.getChildAdapterPosition(currentView)
                    // If the same position is still most visible, nothing changes and its time
                    // keeps counting from its original entry; for example, item 3 tracked and
                    // still on top after a small scroll.
                    if (currentTimerPosition != RecyclerView.NO_POSITION && currentTimerPosition != position) {
                        visibleView?.let {
                            it.viewTreeObserver?.removeOnScrollChangedListener(this)
                        }
                        // stay
                        if (visibleView != null) {
                            val stayTime = System.currentTimeMillis() - enterTimeMillis
                            LogUtil.d("##########   currentTimerPosition=$currentTimerPosition,   position=$position,   stayTime=$stayTime")
                            reportStayTime(recyclerView, position, stayTime)
                        }
                        visibleView = currentView
                        // The listener goes on the new view's tree observer so onScrollChanged can
                        // end the stay during a scroll, before the next idle state.
                        currentView.viewTreeObserver?.addOnScrollChangedListener(this)
                        position = currentTimerPosition
                        enterTimeMillis = System.currentTimeMillis()
                    }
                }
            }
        }
    }

    /**
     * Runs on scroll changes while a view is tracked, checking whether the tracked view is still
     * mostly on screen.
     */
    override fun onScrollChanged() {
        visibleView?.let {
            val rect = Rect()
            it.getLocalVisibleRect(rect)
            val visibleHeight = rect.bottom - rect.top
            // For example, a 900 px item ends its stay once 300 px or less of it is visible.
            if (visibleHeight <= it.height / 3) {
                visibleView?.let {
                    it.viewTreeObserver?.removeOnScrollChangedListener(this)
                }
                visibleView = null
                val stayTime = System.currentTimeMillis() - enterTimeMillis
                recyclerView?.let {
                    LogUtil.d("##########   onScrollChanged" + "   position=$position,   stayTime=$stayTime")
                    reportStayTime(it, position, stayTime)
                }
                // Resetting to -1 makes the next idle selection start a fresh timer, even if it
                // picks the same position again.
                position = -1
            }
        }
    }

    /**
     * Reports the tracked item if there is one, then clears tracking and restarts the clock so
     * later stays are measured from this moment.
     */
    fun reportAndReset() {
        val stayTime = System.currentTimeMillis() - enterTimeMillis
        recyclerView?.let {
            if (position != -1) {
                reportStayTime(it, position, stayTime)
            }
            position = -1
            enterTimeMillis = System.currentTimeMillis()
            visibleView?.let {
                it.viewTreeObserver?.removeOnScrollChangedListener(this)
            }
            visibleView = null
        }
    }

    private fun reportStayTime(recyclerView: RecyclerView, position: Int, stayTime: Long) {
        // The range is in milliseconds and inclusive, so a 999 ms or a 300001 ms stay is dropped.
        if (stayTime in 1000..300000) {
            // A null holder means the position is no longer laid out, and then nothing is
            // reported.
            val holder = recyclerView.findViewHolderForAdapterPosition(position)
            if (holder != null) {
                val feedCard = when (holder) {
                    is FeedPicPostViewHolder -> {
                        holder.item
                    }
                    is FeedTextPostViewHolder -> {
                        holder.item
                    }
                    is FeedFilmPostViewHolder -> {
                        holder.item
                    }
                    else -> null
                }
                if (feedCard != null) {
                    val postCard = feedCard.postCard
                    if (postCard != null) {
                        LogUtil.d("##########   postCard username   =${postCard.siteName}")
                        //阅读时长上报
                        MonitorHelper.sendPostReadCount(postCard.post_id)
                        FeedLogHelper.feedRecommendDurationEvent(postCard, "feed_staytime", stayTime.toInt())
                    }
                }
            }
        }
    }

    /**
     * 重新计算可视区域的最大值children
     */
    private fun findMostVisibleChild(recycler: RecyclerView): View? {
        // Strict > means ties go to the lower child index, and null is returned when no child has
        // positive visible height.
        var maxVisibleHeight = 0
        var currentVisibleChild: View? = null
        for (x in 0 until recycler.childCount) {
            val child = recycler.getChildAt(x)
            if (child != null) {
                val rect = Rect()
                child.getLocalVisibleRect(rect)
                val visibleHeight = rect.bottom - rect.top
                if (visibleHeight > maxVisibleHeight) {
                    LogUtil.d("########## index=$x" + ",    maxVisibleHeight   =$visibleHeight")
                    maxVisibleHeight = visibleHeight
                    currentVisibleChild = child
                }
            }
        }
        return currentVisibleChild
    }

}
