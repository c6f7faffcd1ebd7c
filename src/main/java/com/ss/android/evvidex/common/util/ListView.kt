/*
 * ListView extensions that register observers on an ObservableScrollListener instead of setting
 * the list's scroll listener directly. monitorFps feeds scroll callbacks into a MonitorFPS
 * instance. addScrollListener pauses image loading during a fling and resumes it otherwise, but
 * only while the hosting BaseActivity is active. Both swallow exceptions, so a failure in the
 * monitor or the loader does not escape the scroll callback.
 */
package com.ss.android.evvidex.common.util

import android.widget.AbsListView
import android.widget.ListView
import com.bytedance.article.common.monitor.MonitorFPS
import com.ss.android.evvidex.common.base.BaseActivity
import platform.android.extension.ObservableScrollListener

/**
 * 监控滚动的帧率
 */
fun ListView.monitorFps(logType: String, observableScrollListener: ObservableScrollListener) {
    // Each call makes its own monitor, captured by its observer, so calling this twice registers
    // two observers with separate monitors.
    val monitor = MonitorFPS(context, logType)
    observableScrollListener.register(object : ObservableScrollListener.ScrollObserver {
        override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {

            try {
                // Called on every onScroll callback, not once per gesture; any exception from it
                // is ignored.
                monitor.start()
            } catch (e: Exception) {
            }
        }
    })
}

fun ListView.addScrollListener(observableScrollListener: ObservableScrollListener) {
    observableScrollListener.register(object : ObservableScrollListener.ScrollObserver {
        override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
            // This is the ListView's context, read when the callback runs.
            if (context == null) return
            try {
                // A fling pauses image requests, and any other state, idle or touch scroll,
                // resumes them; resuming only happens for an active BaseActivity, so a screen in
                // the background does not restart loading.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    ImageLoaderUtils.pauseRequests(context)
                } else if (context is BaseActivity) {
                    if ((context as BaseActivity).isActive) {
                        ImageLoaderUtils.resumeRequests(context)
                    }
                }
            } catch (e: Exception) {
            }
        }
    })
}
