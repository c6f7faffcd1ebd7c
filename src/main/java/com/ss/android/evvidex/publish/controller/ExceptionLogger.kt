/*
 * Singleton RxJava Consumer that hands each Throwable, unchanged, to LogcatUtils.logException.
 * logError can also be called directly outside a stream.
 */
package com.ss.android.evvidex.publish.controller

import com.ss.android.evvidex.common.util.LogcatUtils
import io.reactivex.functions.Consumer

object ExceptionLogger : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        logError(t)
    }

    fun logError(t: Throwable?) {
        LogcatUtils.logException(t)
    }
}
