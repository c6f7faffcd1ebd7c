/*
 * Base class for home-tab list fragments. It pauses or resumes video players in the visible
 * RecyclerView rows, and hides or shows the home header and main tab by posting EventBus events
 * based on recent scroll direction and distance. It also positions a horizontal scroll view's top
 * margin under the header, with a floor of the notch height. Subclasses supply that scroll view,
 * its layout params and the first completely visible position; the header view is looked up once
 * from a parent HomeFragmentNew and then cached. In landscape, back returns to portrait, and the
 * companion object deletes a video through the API.
 */
package com.ss.android.evvidex.common.fragment

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.ViewGroup
import android.widget.HorizontalScrollView

import androidx.recyclerview.widget.RecyclerView

import com.bytedance.bdtracker.PostDeleteEvent
import com.bytedance.bdtracker.VideoApi
import com.bytedance.bdtracker.VideoPlayer
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.base.BackHandledFragment
import com.ss.android.evvidex.common.dialog.controller.DialogFactory
import com.ss.android.evvidex.common.eventbus.HomeHeaderVisibleEvent
import com.ss.android.evvidex.common.eventbus.MainTabVisibleEvent
import com.ss.android.evvidex.common.model.bean.VideoCard
import com.ss.android.evvidex.common.util.LogcatUtils
import com.ss.android.evvidex.common.util.NotchUtils
import com.ss.android.evvidex.common.util.ScreenUtil
import com.ss.android.evvidex.main.controller.HomeFragmentNew
import com.ss.android.evvidex.main.view.HomeHeaderView

import de.greenrobot.event.EventBus

import platform.android.util.ToastUtils
import platform.http.PageLifecycle
import platform.http.responsehandler.SimpleJsonResponseHandler
import platform.http.result.IResult

abstract class BaseHomeFragment : BackHandledFragment() {
    private var vHeaderView: HomeHeaderView? = null
    /**
     * Computed once when the instance is constructed and used as the floor in
     * setHomeHeaderTranslateY.
     */
    protected val minTopMargin = getHorizontalScrollViewMinTopMargin()

    /**
     * Both parameters default to empty strings, so callers may pass neither, one or both.
     */
    abstract fun reLoad(topPostId: String = "", position: String = "")

    open fun fragmentSwitch(openOrClose: Boolean) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startSelectedFragment = false
    }

    open fun setUserVisible(isVisibleToUser: Boolean) {
        this.isVisibleToUser = isVisibleToUser
        resumeActiveMemoryInUserVisibleHint(isVisibleToUser)
    }

    override fun onBackPressed(): Boolean {
        val activity = activity
        // Only the two explicit landscape constants count; other orientation requests, such as
        // sensor landscape, fall through to false.
        if (activity != null && (activity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || activity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)) {
            // leave landscape mode instead of going back
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            return true
        }
        return false
    }

    protected fun resumeOrPauseFilm(recyclerView: RecyclerView?, isResume: Boolean, needVisibleToUser: Boolean) {
        try {
            if (recyclerView == null) {
                return
            }
            // With needVisibleToUser false the user-visible flag is ignored, but isVisible and
            // isViewValid still gate the loop.
            val visible: Boolean = if (needVisibleToUser) isVisibleToUser else true
            if (!isVisible || !isViewValid || !visible) return

            // Walks only the attached child views, not every adapter item, and skips holders that
            // are not VideoPlayer.
            val count = recyclerView.childCount
            for (i in 0 until count) {
                val childView = recyclerView.getChildAt(i) ?: continue
                val viewHolder = recyclerView.getChildViewHolder(childView)
                if (viewHolder is VideoPlayer) {
                    if (isResume) {
                        viewHolder.startPlay()
                    } else {
                        viewHolder.stopPlay()
                    }
                }
            }

        } catch (t: Throwable) {
            // Any Throwable is logged and swallowed, so players already handled keep their new
            // state while later rows are left untouched.
            LogcatUtils.logException(t)
        }
    }

    /**
     * With this default of 0 the header never hides, and every net upward scroll shows it, because
     * 0 is always below 2.
     */
    protected open fun findFirstCompletelyVisibleItemPosition(): Int = 0

    protected fun genScrollListenerForHomeHeader(): RecyclerView.OnScrollListener {
        return object : RecyclerView.OnScrollListener() {
            var mIndex = 0
            var mDy = 0
            var mScrollY = 0
            /**
             * Ring buffer of the last five dy values, written in onScrolled and cleared when
             * scrolling goes idle.
             */
            var mArray: IntArray = IntArray(5)
            val mScreenHeight: Int

            init {
                for (i in 0 until mArray.size) {
                    mArray[i] = 0
                }
                // Read once when the listener is created, so the threshold does not follow later
                // screen size changes.
                mScreenHeight = ScreenUtil.getScreenHeight(EvviDexApplication.instance())
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Idle clears the gesture total and the ring buffer, so each new gesture is judged
                // from zero.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    mScrollY = 0
                    mDy = 0
                    mIndex = 0
                    for (i in 0 until mArray.size) {
                        mArray[i] = 0
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                mDy = dy
                mScrollY += dy
                // Example: dy values 30, 40, 50 give a sum of 120; on a 2000-pixel screen the
                // threshold is 500, so the header hides once mScrollY passes 500 and the first
                // completely visible item is at position 2 or later.
                mArray[(mIndex++) % mArray.size] = dy
                val yOffset = mArray.sum()
                val threshold = mScreenHeight / 4
                if (yOffset > 0 && mScrollY > threshold) {
                    if (findFirstCompletelyVisibleItemPosition() >= 2) {
                        changeHomeHeaderFooterVisibility(false)
                    }
                } else if (yOffset < 0 && (mScrollY < -threshold || findFirstCompletelyVisibleItemPosition() < 2)) {
                    changeHomeHeaderFooterVisibility(true)
                }
            }
        }
    }

    protected fun changeHomeHeaderFooterVisibility(isVisible: Boolean) {
        // Posts two events, header first and then main tab, both carrying the same visibility
        // flag.
        EventBus.getDefault().post(HomeHeaderVisibleEvent(isVisible, false))
        EventBus.getDefault().post(MainTabVisibleEvent(isVisible))
    }

    fun setHomeHeaderTranslateY(translateY: Float, headerHeight: Int) {
        val layoutParams = getHorizontalScrollViewLayoutParams()
        // Example: header height 150 and translateY -100 give 50; with minTopMargin 80 the margin
        // becomes 80.
        val topMargin = Math.max((headerHeight + translateY).toInt(), minTopMargin)
        // Does nothing unless a subclass overrides getHorizontalScrollViewLayoutParams;
        // reassigning the params makes the view lay out again.
        layoutParams?.let { param ->
            param.topMargin = topMargin
            getHorizontalScrollView()?.layoutParams = param
        }
    }

    protected fun resetHorizontalScrollViewPos() {
        var headerHeight = 0
        val headView = getHeaderView()
        if (headView != null) {
            headerHeight = headView.height
        }
        // A translation of 0 puts the margin at the full header height, or at minTopMargin if the
        // header is not found and the height stays 0.
        setHomeHeaderTranslateY(0f, headerHeight)
    }

    protected open fun getHorizontalScrollView(): HorizontalScrollView? = null

    protected open fun getHorizontalScrollViewLayoutParams(): ViewGroup.MarginLayoutParams? = null

    private fun getHorizontalScrollViewMinTopMargin(): Int = NotchUtils.getNotAcurateNotchHeight()



    /**
     * Caches only on success; while the parent is not a HomeFragmentNew or its view is not created
     * yet, this returns null and tries again on the next call.
     */
    protected fun getHeaderView(): HomeHeaderView? {
        if (vHeaderView != null) {
            return vHeaderView
        }
        val fragment = parentFragment
        if (fragment != null && fragment is HomeFragmentNew) {
            if (fragment.isViewCreated) {
                vHeaderView = fragment.headerView
                return vHeaderView
            }
        }
        return null
    }

    protected fun firstShowPos(): Int {
        // A missing header makes the comparison false, so the result is 1.
        return if (getHeaderView()?.translationY == 0f) {
            0
        } else 1
    }

    companion object {
        @JvmStatic
        fun deleteVideo(pageLifecycle: PageLifecycle, mDialogFactory: DialogFactory, videoCard: VideoCard) {

            VideoApi.deleteVideo(videoCard.vid, object: SimpleJsonResponseHandler() {
                override fun lifecycle(): PageLifecycle {
                    return pageLifecycle
                }

                override fun begin() {
                    mDialogFactory.showProgressDialog("正在删除", true)
                }

                override fun end(result: IResult) {
                    mDialogFactory.dissProgressDialog()
                }


                // On success, shows a toast and posts PostDeleteEvent with the vid and type
                // "video" for subscribers.
                override fun success() {
                    ToastUtils.show("视频删除成功")
                    EventBus.getDefault().post(PostDeleteEvent(videoCard.vid, "video"))
                }
            })
        }
    }
}
