/*
 * RxJava subscriber that runs the given callback once for every Unit it receives, ignoring the
 * value.
 */
package com.ss.android.evvidex.publish.controller

import rx.functions.Action1

/**
 * @功能:收到值时执行回调
 */
class InvokeFunctionAction(private val callback:()->Unit) : Action1<Unit> {
    override fun call(t: Unit?) {
        invokeCallback(t)
    }

    private fun invokeCallback(t:Unit?){
        callback()
    }
}
