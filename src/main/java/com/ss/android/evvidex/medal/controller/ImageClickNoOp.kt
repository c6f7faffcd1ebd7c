/*
 * A click action whose handler does nothing, shared through one instance for image views.
 */
package com.ss.android.evvidex.medal.controller

import rx.functions.Action1

internal class ImageClickNoOp<T>: Action1<Void> {
    override fun call(t: Void?) {
        handleClick(t)
    }

    companion object {

        val instance = ImageClickNoOp<Any>()
    }

    fun handleClick(v: Void?) {
    }
}
