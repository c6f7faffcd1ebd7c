/*
 * Moves a floating container along with a RecyclerView's scrolling and stops a video once its item
 * leaves view. The constructor registers the instance as a scroll listener. Each state change maps
 * the RecyclerView state to an IScrollDetector code, records the container's translation as a base
 * and resets the summed dy. onScrolled adds each dy and shifts the container to the base minus the
 * total. The stop fires at most once per instance, because mCanTriggerStop is never set back to
 * true.
 */
package com.ss.android.evvidex.common.video.scrolldetector

import android.view.View
import android.widget.AbsListView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ss.android.evvidex.common.video.tracker.IViewTracker
import com.ss.android.evvidex.common.video.videoController.VideoViewController
import com.ss.android.evvidex.common.video.videoController.ViewAnimator

class RecyclerScrollDetector(videoController: VideoViewController, recyclerView: RecyclerView, faceView: View,containerLayout:View, positon:Int) : RecyclerView.OnScrollListener(), IScrollDetector {
    /**
     * Vertical scroll summed since the last state change.
     */
    internal var totalDy = 0
    private var mOriginListener: AbsListView.OnScrollListener? = null
    private var mVideoController: VideoViewController
    var mRecyclerView: RecyclerView
    var mFaceView: View
    var mPositon:Int = -1
    var mContainerLayout:View
    private var mScrollState = SCROLL_STATE_IDLE
    private var mCanTriggerStop = true
    private var mViewTracker: IViewTracker? = null
    private var mMoveDeltaY: Float = 0.toFloat()
    /**
     * Container translationY recorded at the last state change or click, used as the base that the
     * scroll delta is added to.
     */
    private var mOriginalHeight = 0f

    override fun getView(): View {
        return mRecyclerView
    }

    override fun setTracker(tracker: IViewTracker) {
        mViewTracker = tracker
    }

    override fun onScrollStateChanged(scrollState: Int) {
        if (scrollState == SCROLL_STATE_IDLE) {
            // Runs only when the list goes idle and a tracker with a context is set. A null
            // tracker fails this check before the !! below.
            if (mViewTracker?.getContext() != null) {
                ItemChecker.getNextTrackerView(mRecyclerView, mViewTracker!!)
            }
        }
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        when (newState) {
            RecyclerView.SCROLL_STATE_IDLE -> mScrollState = SCROLL_STATE_IDLE
            RecyclerView.SCROLL_STATE_DRAGGING -> mScrollState = SCROLL_STATE_TOUCH_SCROLL
            RecyclerView.SCROLL_STATE_SETTLING -> mScrollState = SCROLL_STATE_FLING
        }
        onScrollStateChanged(mScrollState)
       // Recording the base here lets the next gesture continue from where the container is now.
       // For example, at -120, a 30 px upward scroll gives -150.
       mOriginalHeight = mContainerLayout.translationY
        totalDy = 0
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        totalDy += dy
        // Negated so that content scrolling up (positive dy) moves the container up. For example,
        // dy of 10 then 15 gives -25.
        mMoveDeltaY = -(totalDy.toFloat())
        startMoveFloatContainer(false)
        if (mCanTriggerStop) {
            val layoutManager = recyclerView.layoutManager
            if (layoutManager is LinearLayoutManager) {
                // For example, with items 3 to 7 visible and mPositon 8, the video stops.
                val lastPos = layoutManager.findLastVisibleItemPosition()
                val frontPos = layoutManager.findFirstVisibleItemPosition()
                // stop playback once the video item has scrolled out of the visible range
                if (mPositon < frontPos || mPositon > lastPos) {
                    mCanTriggerStop = false
                    mVideoController.videoStop()
                }
            }
        }
    }
    init {
        mVideoController = videoController
        mRecyclerView = recyclerView
        mFaceView = faceView
        mPositon = positon
        mContainerLayout = containerLayout
        mRecyclerView.addOnScrollListener(this)
    }


    fun startMoveFloatContainer(click: Boolean) {
        // Returns while the container is hidden, but onScrolled still keeps updating the totals.
        if(mContainerLayout.visibility != View.VISIBLE){
            return
        }
        val endY: Float
        // On a click, the container's translation is set to 0, then it is offset by the screen gap
        // between the face view and the container, and that offset becomes the new base.
        if (click) {
            ViewAnimator.putOn(mContainerLayout).translationY(0f)
            val videoViewLocation = intArrayOf(0, 0)
             val floatViewLocation = intArrayOf(0, 0)
            mFaceView.getLocationOnScreen(videoViewLocation)
            mContainerLayout.getLocationOnScreen(floatViewLocation)
            endY = (videoViewLocation[1] - floatViewLocation[1]).toFloat()
            mOriginalHeight = endY
        } else {
            endY = mMoveDeltaY
        }
        // A click uses endY alone, and a scroll adds the base. For example, a base of 200 and 50
        // px scrolled gives 150.
        ViewAnimator.putOn(mContainerLayout).translationY(endY + if (click) 0f else mOriginalHeight)
    }


}
