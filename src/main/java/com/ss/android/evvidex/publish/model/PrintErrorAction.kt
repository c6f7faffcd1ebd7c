/*
 * Error handler that prints the throwable's stack trace; its shared instance serves as the onError
 * action for Rx subscriptions.
 */
package com.ss.android.evvidex.publish.model

import rx.functions.Action1

internal class PrintErrorAction<T> : Action1<T> {
    companion object {
        val instance = PrintErrorAction<Throwable>()
    }

    override fun call(throwable: T) {
        logError(throwable as Throwable?)
    }

    private fun logError(throwable: Throwable?) {
        throwable!!.printStackTrace()
    }
}
