/*
 * A shared RxJava error callback that prints the stack trace of each throwable it receives.
 */
package com.ss.android.evvidex.mine.controller

import rx.functions.Action1

internal class ErrorPrintAction private constructor() : Action1<Throwable> {
    override fun call(throwable: Throwable) {
        throwable.printStackTrace()
    }

    companion object {
        val instance = ErrorPrintAction()
    }
}
