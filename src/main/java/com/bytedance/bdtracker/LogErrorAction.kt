/*
 * Logs any Throwable through LogcatUtils and serves as an Rx error handler.
 */
package com.bytedance.bdtracker

import com.ss.android.evvidex.common.util.LogcatUtils

import rx.functions.Action1

internal object LogErrorAction : Action1<Throwable> {
    override fun call(t: Throwable?) {
        LogcatUtils.logException(t)
    }
}
