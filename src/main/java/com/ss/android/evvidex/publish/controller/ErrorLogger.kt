/*
 * Singleton RxJava Consumer that passes each received Throwable unchanged to
 * LogcatUtils.logException; accept and logError behave the same.
 */
package com.ss.android.evvidex.publish.controller

import com.ss.android.evvidex.common.util.LogcatUtils
import io.reactivex.functions.Consumer

object ErrorLogger : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        logError(t)
    }

    fun logError(t: Throwable?) {
        LogcatUtils.logException(t)
    }
}
