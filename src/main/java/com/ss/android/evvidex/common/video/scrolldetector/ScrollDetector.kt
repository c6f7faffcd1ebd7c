/*
 * Keeps one shared video player view laid over a list item's tracker view and moves it as the
 * RecyclerView scrolls. attach registers this object as scroll-change (and optionally
 * global-layout) listener on the chosen item's view tree and places the player with rebindView.
 * Each scroll change then runs moveCurrentView, which pins the player's parent to the list's top
 * or bottom edge while the item is clipped, and calls detach once too little of it shows. When
 * scrolling goes idle on Wi-Fi with auto-play on, the next fully visible tracker view is attached
 * and clicked; startAutoPlay picks one after a 400 ms delay. mFaceView, isBindView and
 * mCurrentEdge are the state these paths share.
 */
package com.ss.android.evvidex.common.video.scrolldetector

import android.app.Activity
import android.content.pm.ActivityInfo
import android.graphics.Rect
import android.os.Handler
import android.view.View
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.RecyclerView
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.eventbus.AutoPlayCancelEvent
import com.ss.android.evvidex.common.util.AppUtil
import com.ss.android.evvidex.common.util.LogcatUtils
import com.ss.android.evvidex.common.util.Utils
import com.ss.android.evvidex.common.video.videoController.VideoViewController
import com.ss.android.evvidex.common.video.videoController.ViewAnimator
import de.greenrobot.event.EventBus

/**
 * 滚动监听类，监听移动然后把自动播放view移动到有视频的地方
 *
 */

class ScrollDetector(
        activity: Activity,
        videoController: VideoViewController,
        recyclerView: RecyclerView,
        containerLayout: View,
        trackerViewId: Int) : RecyclerView.OnScrollListener(), ViewTreeObserver.OnGlobalLayoutListener, ViewTreeObserver.OnScrollChangedListener {

    /**
     * Records the list edge the player was last pinned to; getNextTrackerView scans children from
     * the last one when it is BOTTOM_EDGE and from the first otherwise.
     */
    val NONE_EDGE = 0//中间位置
    val TOP_EDGE = 1//顶部边界
    val BOTTOM_EDGE = 2//底部边界
    protected var mCurrentEdge: Int = NONE_EDGE

    /**
     * Gates onGlobalLayout. That listener is only registered when addGlobalLayoutListener is true,
     * which it is not by default.
     */
    var enableGlobalLayout = true
    var mContext: Activity

    private var mVideoController: VideoViewController
    /**
     * The list item view the player currently covers; it stays null until attach or autoPlayVideo
     * assigns it.
     */
    var mFaceView: View? = null

    var mPlayerView: View
    var mRecyclerView: RecyclerView
    var mTrackerViewId: Int = 0
    var mContainerLayout: View

    /**
     * These aliases equal the RecyclerView constants, so onScrollStateChanged(Int) can compare raw
     * states against them directly.
     */
    val SCROLL_STATE_IDLE = RecyclerView.SCROLL_STATE_IDLE
    val SCROLL_STATE_TOUCH_SCROLL = RecyclerView.SCROLL_STATE_DRAGGING
    val SCROLL_STATE_FLING = RecyclerView.SCROLL_STATE_SETTLING

    var mScrollState = SCROLL_STATE_IDLE
    var addGlobalLayoutListener = false
    /**
     * True from a successful attach until detach. Idle scrolling only binds a new item while this
     * is false, so an item already bound is not replaced.
     */
    var isBindView = false
    /**
     * Written only by attach from its position argument.
     */
    var mPositon: Int = 0

    init {
        this.mVideoController = videoController
        mContext = activity
        this.mRecyclerView = recyclerView
        this.mTrackerViewId = trackerViewId
        this.mContainerLayout = containerLayout
        this.mRecyclerView.addOnScrollListener(this)
        // The container must hold a view with id video_player_view, or the !! throws during
        // construction.
        this.mPlayerView = containerLayout.findViewById<View>(R.id.video_player_view)!!
    }

    /**
     * Listeners are removed from the previous face view before anything else, so this object is
     * not left registered on two view trees. A null faceView returns right after that removal and
     * leaves mFaceView and isBindView unchanged.
     */
    fun attach(faceView: View?, position: Int) {
        if (addGlobalLayoutListener && mFaceView != null) {
            mFaceView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
        }
        mFaceView?.viewTreeObserver?.removeOnScrollChangedListener(this)
        if (faceView != null) {
            mPositon = position
            mFaceView = faceView
        } else {
            return
        }
        mContainerLayout.visibility = View.VISIBLE
        mPlayerView.visibility = View.VISIBLE
        if (addGlobalLayoutListener) {
            faceView.viewTreeObserver.addOnGlobalLayoutListener(this)
        }
        faceView.viewTreeObserver.addOnScrollChangedListener(this)
        rebindView(mPlayerView, mFaceView!!)
        // Set only after the views are shown and the player is placed.
        isBindView = true
    }

    /**
     * The work is guarded by the player's visibility, so repeated calls stop the video only once.
     * isBindView is cleared even when the player is already GONE, and mFaceView keeps its value.
     */
    fun detach() {
        if (mFaceView != null) {
            isBindView = false
            if (mPlayerView.visibility != View.GONE) {
                mPlayerView.visibility = View.GONE
                mContainerLayout.visibility = View.GONE
                if (addGlobalLayoutListener)
                    mFaceView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                mFaceView?.viewTreeObserver?.removeOnScrollChangedListener(this)
                mVideoController.videoStop()
            }
        }
    }

    //将PlayerView和faceView重定位
    private fun rebindView(fromView: View, toView: View) {
        // Example: the face view is at screen (0, 640) and the RecyclerView at (0, 160), so the
        // parent gets a translation of (0, 480) and the player itself gets zero. The offset is
        // measured from the RecyclerView's screen origin.
        val faceViewLocation = IntArray(2)
        toView.getLocationOnScreen(faceViewLocation)
        val parent = fromView.parent as View
        //根据faceView计算parent的位置

        val parentTargetLocation = IntArray(2)
        mRecyclerView.getLocationOnScreen(parentTargetLocation)
        ViewAnimator.putOn(parent)
                .translation((faceViewLocation[0] - parentTargetLocation[0]).toFloat(), (faceViewLocation[1] - parentTargetLocation[1]).toFloat())
                .andPutOn(fromView)
                .translation(0f, 0f)
        val faceViewWidth = toView.width
        val faceViewHeight = toView.height

        // The face view's size is written into the player's existing layout params, and
        // requestLayout applies it on the next layout pass.
        fromView.layoutParams.width = faceViewWidth
        fromView.layoutParams.height = faceViewHeight
        fromView.requestLayout()
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        when (newState) {
            RecyclerView.SCROLL_STATE_DRAGGING -> mScrollState = SCROLL_STATE_TOUCH_SCROLL
            RecyclerView.SCROLL_STATE_SETTLING -> mScrollState = SCROLL_STATE_FLING
            RecyclerView.SCROLL_STATE_IDLE -> mScrollState = SCROLL_STATE_IDLE
        }
        // Stores the mapped state, then runs the shared handling in the Int overload.
        onScrollStateChanged(newState)
    }

    /**
     * Lets callers suppress the AutoPlayCancelEvent posted when a drag starts.
     */
    var needSendAutoPlayCancelEvent = true
    fun onScrollStateChanged(scrollState: Int) {
        // Both the cancel event and the search for the next item require Wi-Fi and the account's
        // auto-play setting. Without either, nothing happens.
        if (!Utils.isWIFI(mContext)) {
            return
        }
        if (!AccountManager.instance().extraInfo.videoAutoPlayOpen) {
            return
        }

        if (scrollState == SCROLL_STATE_TOUCH_SCROLL && needSendAutoPlayCancelEvent) {
            EventBus.getDefault().post(AutoPlayCancelEvent(""))
        }
        if (scrollState == SCROLL_STATE_IDLE) {
            //播放下一个视频
            val nextTrackerView = getNextTrackerView(mRecyclerView)
            if (nextTrackerView != null) {
                if (!isBindView) {
                    mFaceView = nextTrackerView
                    // attach receives the stored mPositon, not a position for the new view.
                    attach(mFaceView, mPositon)
                    if (mFaceView!!.hasOnClickListeners()) {
                        // The tag is set before callOnClick, so it is already present when the
                        // item's click listener runs.
                        mPlayerView.setTag("auto_play")//设置为自动播放
                        nextTrackerView.callOnClick()
                    }
                }
            }
        }
    }

    override fun onScrollChanged() {
        // Runs on every scroll change in the face view's tree.
        changePlayerViewPos()
    }

    private fun changePlayerViewPos() {
        mFaceView?.let {
            // In a landscape orientation the player is left where it is.
            if (!isFullScreen()) {
                moveCurrentView(mRecyclerView, mPlayerView, mFaceView!!)
            }
        }
    }

    override fun onGlobalLayout() {
        if (enableGlobalLayout) {
            changePlayerViewPos()
        }
    }

    val verticalScrollView: View
        get() = mRecyclerView

    fun isFullScreen(): Boolean {
        val currentOnrientation = mContext.requestedOrientation
        // Full screen is judged only from the requested orientation, and only these three
        // landscape values count.
        return currentOnrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || currentOnrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE || currentOnrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
    }

    //有2个移动方向 1.有滚动条滚动祖先控件随之移动，这样瀑布流View没有移动，底层需要移动; 2.有人按着视频框往上拖，这样视频框没有移动，外部视频需要移动 两个方向移动控制2个方向的边界
    private fun moveCurrentView(scrollView: View, currentView: View, anchorView: View) {
        //可滚动父容器滚动App顶部的y
        val verticalScrollLocation = IntArray(2)
        scrollView.getLocationOnScreen(verticalScrollLocation)
        //播放器控件的父容器
        val currentViewParent = currentView.parent as View

        //播放器控件父容器相对父容器可视top
        val currentParentLocation = IntArray(2)
        currentViewParent.getLocationOnScreen(currentParentLocation)

        val location = IntArray(2)
        anchorView.getLocationOnScreen(location)

        val faceViewLocation = IntArray(2)
        currentView.getLocationOnScreen(faceViewLocation)

        val childRect = Rect()
        anchorView.getLocalVisibleRect(childRect)

        var deltaX = 0.0f
        var deltaY = 0.0f

        // getLocalVisibleRect gives the anchor's visible part in its own coordinates, so a rect
        // equal to (0, 0, width, height) means the anchor is fully visible.
        if (childRect.top == 0 && childRect.bottom == anchorView.height && childRect.left == 0 && childRect.right == anchorView.width) {//可滚动父容器滚动App顶部的y,为底层的y
            // An anchor sitting at the screen origin only sets TOP_EDGE and returns, with no
            // translation.
            if (location[0] == 0 && location[1] == 0) {
                //完全不用再做外部移动了
                //中间态可能反复一起变成首尾态 首尾态质变一下消耗大
                mCurrentEdge = TOP_EDGE
                return
            } else {//开始进入首尾态
                //上移父容器 ，最开始的时候父容器要急速上移
                ViewAnimator
                        .putOn(currentViewParent)
                        .translation((location[0] - verticalScrollLocation[0]).toFloat(), (location[1] - verticalScrollLocation[1]).toFloat())
                        .andPutOn(currentView)
                        .translation(0f, 0f)
                mCurrentEdge = NONE_EDGE
            }
        } else {//PlayerView和底层无人操作的VideoView发生了位移 正常情况需要移动boundView，但是性能毕竟耗
            // Example: a 400 px tall anchor with its top 150 px hidden has childRect.top 150. The
            // parent is pinned to the list's left and top padding, and the player is shifted by
            // (-left, -150).
            if (childRect.top > 0 && childRect.top != 0) {
                //与顶部罩上了
                //child移动0，0 parent移动对应top值y，左=boundview的左
                //底部贴了当前可视区域，偏离顶部 -child.left*childRect.top
                deltaX = (-childRect.left).toFloat()
                deltaY = (-childRect.top).toFloat()
                ViewAnimator
                        .putOn(currentViewParent)
                        .translation((verticalScrollView.paddingLeft + verticalScrollView.left).toFloat(), verticalScrollView.paddingTop.toFloat())
                mCurrentEdge = TOP_EDGE
            }
            // Example: with childRect.bottom at 300 of a height of 400, deltaY is 100, and the
            // parent is pinned where its bottom meets the list's bottom padding. If both the top
            // and bottom are clipped, this branch overrides the deltas and the parent translation
            // and leaves BOTTOM_EDGE.
            if (childRect.bottom > 0 && childRect.bottom != anchorView.height) {
                //底部贴了当前可视区域，偏离顶部 -childRect.left*childRect.top
                deltaY = (anchorView.height - childRect.bottom).toFloat()
                deltaX = (anchorView.width - childRect.right).toFloat()
                //上移父容器 ，最开始的时候父容器要急速上移
                ViewAnimator
                        .putOn(currentViewParent)
                        .translation((verticalScrollView.paddingLeft + verticalScrollView.left).toFloat(), (scrollView.height - anchorView.height - verticalScrollView.paddingBottom).toFloat())
                mCurrentEdge = BOTTOM_EDGE
            }
            ViewAnimator
                    .putOn(currentView)
                    .translation(deltaX, deltaY)

            // Example: with a visible height of 60 out of 400 the ratio is 0.15, below 0.2, so the
            // player detaches.
            if (childRect.top >= 0) {
                if ((1.0f * (childRect.bottom - childRect.top) / anchorView.height) < 0.2f) {
                    detach()
                }
            } else {
                // Example: top -500 with a rect height of 400 detaches.
                if (Math.abs(childRect.top) > (childRect.height()))
                    detach()
            }
        }
    }

    fun getNextTrackerView(recyclerView: RecyclerView?): View? {
        // A null RecyclerView returns null. Only attached children are searched, and a child
        // qualifies only if its tracker view is fully visible.
        val size = recyclerView?.childCount ?: return null
        if (mCurrentEdge == TOP_EDGE || mCurrentEdge == NONE_EDGE) {
            for (idx in 0..size - 1) {
                recyclerView.getChildAt(idx)?.findViewById<View>(mTrackerViewId)?.let {
                    val rect = Rect()
                    it.getLocalVisibleRect(rect)
                    if (rect.bottom >= 0 && rect.left == 0 && rect.top == 0 && (rect.bottom - rect.top == it.height)) {
                        return it
                    }
                }
            }
        } else if (mCurrentEdge == BOTTOM_EDGE) {
            for (index in size - 1 downTo 0) {
                recyclerView.getChildAt(index)?.findViewById<View>(mTrackerViewId)?.let {
                    val rect = Rect()
                    it.getLocalVisibleRect(rect)
                    // The backward scan omits the bottom >= 0 test used in the forward scan.
                    if (rect.left == 0 && rect.top == 0 && (rect.bottom - rect.top == it.height)) {
                        return it
                    }
                }
            }
        }
        return null
    }

    private val WHAT_AUTO_PLAY_VIDEO = 90001
    /**
     * Built without an explicit Looper, so the detector must be created on a thread that has one.
     * The callback returns false, so the Handler's own handleMessage also runs.
     */
    private val handler = Handler({ msg ->
        if (msg.what == WHAT_AUTO_PLAY_VIDEO) {
            autoPlayVideo()
        }
        false
    })

    fun startAutoPlay() {
        // Any pending message is removed first, so calls made within 400 ms of each other lead to
        // a single autoPlayVideo run.
        handler.removeMessages(WHAT_AUTO_PLAY_VIDEO)
        if (AppUtil.isAppOnForeground()) {
            handler.sendEmptyMessageDelayed(WHAT_AUTO_PLAY_VIDEO, 400)
        }
    }

    private fun autoPlayVideo() {
        LogcatUtils.v("autoPlayVideo")
        val extraInfo = AccountManager.instance().extraInfo
        if (!Utils.isWIFI(mContext)) {
            return
        }
        if (!extraInfo.videoAutoPlayOpen) {
            return
        }
        // Unlike the idle-scroll path, this neither calls attach nor checks isBindView. It
        // registers no listeners and changes no visibility; it only sets mFaceView and places the
        // player.
        val firstPlayItem = getFirstPlayItem(mRecyclerView)
        if (firstPlayItem != null) {
            LogcatUtils.v("autoPlayVideo set faceView")
            mFaceView = firstPlayItem
            rebindView(mPlayerView, mFaceView!!)
            if (mFaceView!!.hasOnClickListeners()) {
                mPlayerView.setTag("auto_play")//设置为自动播放
                mFaceView!!.callOnClick()
            }
        }
    }

    fun stopAutoPlay() {
        // Cancels only a pending delayed start; a player already bound stays attached.
        handler.removeMessages(WHAT_AUTO_PLAY_VIDEO)
    }

    /**
     * Uses the same full-visibility test as the forward scan in getNextTrackerView, but always
     * scans from the first child whatever mCurrentEdge holds.
     */
    private fun getFirstPlayItem(recyclerView: RecyclerView?): View? {
        recyclerView?.apply {
            childCount.let {
                for (idx in 0..it - 1) {
                    recyclerView.getChildAt(idx)?.findViewById<View>(mTrackerViewId)?.let {
                        val rect = Rect()
                        it.getLocalVisibleRect(rect)
                        if (rect.bottom >= 0 && rect.left == 0 && rect.top == 0 && (rect.bottom - rect.top == it.height)) {
                            return it
                        }
                    }
                }
            }
            return null
        }
        return null
    }
}
