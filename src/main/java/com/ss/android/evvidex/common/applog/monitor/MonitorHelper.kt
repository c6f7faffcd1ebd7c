/*
 * Counts post views in memory and flushes them through EventMethodHelper in three cases: when 100
 * views have built up, when a five-minute timer started at the first view of a batch finishes, or
 * when the app goes to the background. The singleton bean and the timer are shared by all callers,
 * and a flush resets both.
 */
package com.ss.android.evvidex.common.applog.monitor

import android.os.CountDownTimer
import com.ss.android.evvidex.common.applog.monitor.bean.PostReadCountModel

object MonitorHelper {

    private val mPostReadCountBean = PostReadCountModel()
    private var tickTimer: BindPhoneNumberCountDownTimer? = null

    @JvmStatic
    fun instance(): MonitorHelper {
        return MonitorHelper
    }

    /**
     * 发送用户对作品的浏览次数
     */
    fun sendPostReadCount(postId: String) {
        // An amount of zero marks the start of a new batch, so any old timer is replaced and the
        // five-minute deadline is counted from this first view.
        if (mPostReadCountBean.amount == 0) {
            tickTimer?.cancel()
            tickTimer = BindPhoneNumberCountDownTimer()
            tickTimer?.start()

        }
        // The amount counts every view, not distinct posts: three views of one post give an amount
        // of 3 and a single entry with a count of 3.
        mPostReadCountBean.amount++
        val model = mPostReadCountBean.postCountList.find { it.postId == postId }
        if (model == null) {
            val postCountModel = PostReadCountModel.PostCountModel()
            postCountModel.postId = postId
            postCountModel.count = 1
            mPostReadCountBean.postCountList.add(postCountModel)
        } else {
            model.count++
        }
        // At the 100th view the batch is sent at once and the amount returns to 0, so the next
        // view starts a new timer.
        if (mPostReadCountBean.amount >= 100) {
            sendPostReadCount()
        }
    }

    /**
     * 发送用户对作品的浏览次数
     */
    fun sendPostReadCount() {
        if (mPostReadCountBean.postCountList.size > 0) {
            val list = ArrayList<PostReadCountModel.PostCountModel>()
            // The entries are copied before the shared list is cleared, so the request keeps its
            // data while new views refill the bean.
            list.addAll(mPostReadCountBean.postCountList)
            mPostReadCountBean.postCountList.clear()
            mPostReadCountBean.amount = 0
            EventMethodHelper.postBlogReadCountData(list)
        }
        tickTimer?.cancel()
    }

    /**
     * Only onFinish matters; the 60000 ms ticks do nothing, so a flush happens 300000 ms after the
     * timer starts.
     */
    class BindPhoneNumberCountDownTimer : CountDownTimer(300000, 60000) {

        override fun onTick(millisUntilFinished: Long) {

        }

        override fun onFinish() {
            sendPostReadCount()
        }
    }

    fun setAppBackground(intoBackground: Boolean) {
        if (intoBackground) {
            sendPostReadCount()
        }
    }
}
