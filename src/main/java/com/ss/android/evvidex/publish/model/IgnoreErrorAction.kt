/*
 * Error handler that discards any throwable; its shared instance lets subscriptions swallow
 * failures silently.
 */
package com.ss.android.evvidex.publish.model

import rx.functions.Action1

internal class IgnoreErrorAction<T> : Action1<T> {

    companion object {
        val instance = IgnoreErrorAction<Throwable>()
    }

    override fun call(throwable: T) {
        ignoreError(throwable as Throwable?)
    }

    private fun ignoreError(throwable: Throwable?) {
    }
}
