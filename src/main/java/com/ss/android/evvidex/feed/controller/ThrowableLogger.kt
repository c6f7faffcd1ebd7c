/*
 * An Rx error action that passes any Throwable to LogcatUtils.logException; call and logError do
 * the same.
 */
package com.ss.android.evvidex.feed.controller

import com.ss.android.evvidex.common.util.LogcatUtils
import rx.functions.Action1

internal object ThrowableLogger : Action1<Throwable> {
    override fun call(t: Throwable) {
        logError(t)
    }

    fun logError(t: Throwable) {
        LogcatUtils.logException(t)
    }
}
