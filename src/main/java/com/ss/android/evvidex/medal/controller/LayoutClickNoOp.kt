/*
 * A click action whose handler does nothing, shared through one instance for layout containers.
 */
package com.ss.android.evvidex.medal.controller

import rx.functions.Action1

internal class LayoutClickNoOp<T>: Action1<Void> {
    override fun call(t: Void?) {
        handleClick(t)
    }

    companion object {

        val instance = LayoutClickNoOp<Any>()
    }

    fun handleClick(v: Void?) {
    }
}
