/*
 * Forwards every throwable an RxJava stream reports to LogcatUtils.logException, so it can serve
 * as a subscribe error handler.
 */
package com.bytedance.bdtracker

import com.ss.android.evvidex.common.util.LogcatUtils
import io.reactivex.functions.Consumer

internal object ErrorLogger : Consumer<Throwable> {

    @Throws(Exception::class)
    override fun accept(throwable: Throwable) {
        ErrorLogger.logError(throwable)
    }

    fun logError(throwable: Throwable?) {
        LogcatUtils.logException(throwable)
    }
}
