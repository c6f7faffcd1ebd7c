/*
 * Stateless singleton RxJava error handler that passes each received Throwable, possibly null, to
 * LogcatUtils for logging.
 */
package com.ss.android.evvidex.publish.controller

import com.ss.android.evvidex.common.util.LogcatUtils

import rx.functions.Action1

/**
 * @功能:记录异常日志
 */
object LogExceptionAction: Action1<Throwable> {
    override fun call(t: Throwable?) {
        logException(t)
    }

    private fun logException(t: Throwable?){
        LogcatUtils.logException(t)
    }
}
