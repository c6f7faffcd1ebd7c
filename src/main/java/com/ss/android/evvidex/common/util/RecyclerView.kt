/*
 * RecyclerView extensions added as scroll listeners. monitorFps starts a MonitorFPS only after a
 * drag or settle has begun and only while the adapter holds data, so scroll callbacks fired before
 * any user scroll do not start it. handlePicRequestByScrollState pauses image loading while the
 * list settles and resumes it in other states when the page is active. It picks the Fragment or
 * Context overload of ImageLoaderUtils by the page's type.
 */
package com.ss.android.evvidex.common.util

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.article.common.monitor.MonitorFPS
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ss.android.evvidex.common.base.BaseActivity
import com.ss.android.evvidex.common.base.recycler.BaseRecyclerAdapter
import platform.http.PageLifecycle

/**
 * 监控滚动的帧率
 */
fun RecyclerView.monitorFps(logType: String) {
    val monitor = MonitorFPS(context, logType)
    // Becomes true on the first drag or settle and is never reset, so every later scroll event can
    // start the monitor.
    var opened = false
    addOnScrollListener(object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            if (!opened) {
                opened = newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING
            }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            try {
                val adapter = recyclerView.adapter
                // BaseRecyclerAdapter and BaseQuickAdapter are measured by their data lists, any
                // other adapter by itemCount, and a null adapter counts as 0.
                val dataSize = when (adapter) {
                    is BaseRecyclerAdapter<*> -> adapter.items.size
                    is BaseQuickAdapter<*, *> -> adapter.data.size
                    else -> adapter?.itemCount ?: 0
                }
                if (dataSize > 0 && opened) {
                    monitor.start()
                } else {
                    // Logged on every scroll event that does not start the monitor, such as each
                    // onScrolled before the first drag.
                    LogcatUtils.e("fps dataSize:$dataSize opened:$opened $logType")
                }
            } catch (e: Exception) {
            }

        }
    })
}


fun RecyclerView.handlePicRequestByScrollState(pageLifecycle: PageLifecycle) {
    addOnScrollListener(object : RecyclerView.OnScrollListener() {

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            try {
                // Only SETTLING pauses; DRAGGING and IDLE both take the resume branch, so images
                // keep loading while the finger moves the list.
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    // A page that is neither a Fragment nor a BaseActivity matches no branch, and
                    // nothing happens.
                    if (pageLifecycle is Fragment) {
                        ImageLoaderUtils.pauseRequests(pageLifecycle as Fragment)
                    } else if (pageLifecycle is BaseActivity) {
                        ImageLoaderUtils.pauseRequests(pageLifecycle as Context)
                    }
                } else if (pageLifecycle.isActive) {
                    if (pageLifecycle is Fragment) {
                        ImageLoaderUtils.resumeRequests(pageLifecycle as Fragment)
                    } else if (pageLifecycle is BaseActivity) {
                        ImageLoaderUtils.resumeRequests(pageLifecycle as Context)
                    }
                }
            } catch (e: Throwable) {
                LogcatUtils.logException(e)
            }
        }
    })
}
