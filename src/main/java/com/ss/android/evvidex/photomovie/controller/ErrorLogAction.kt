/*
 * RxJava action that logs whatever it receives through LogcatUtils. call casts its argument to
 * Throwable, so it fits error callbacks.
 */
package com.ss.android.evvidex.photomovie.controller

import com.ss.android.evvidex.common.util.LogcatUtils

import rx.functions.Action1

internal class ErrorLogAction<T> : Action1<T> {

    override fun call(throwable: T) {
        logError(throwable as Throwable)
    }

    fun logError(throwable: Throwable?) {
        LogcatUtils.logException(throwable)
    }

    companion object {
        val instance = ErrorLogAction<Any>()
    }
}
