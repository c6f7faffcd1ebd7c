/*
 * Singleton RxJava error callback that forwards every Throwable it receives to LogcatUtils; it
 * keeps no state, so one instance serves all subscriptions.
 */
package com.ss.android.evvidex.publish.controller

import com.ss.android.evvidex.common.util.LogcatUtils

import rx.functions.Action1

/**
 * @功能:日志异常处理
 */
object LogExceptionHandler:Action1<Throwable> {
    override fun call(t: Throwable?) {
        logException(t)
    }
    private fun logException(t:Throwable?){
        LogcatUtils.logException(t)
    }
}
